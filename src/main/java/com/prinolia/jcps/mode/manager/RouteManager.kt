/*
 * Binds RouteApi to HttpServiceManager without adding any request methods.
 */
package com.prinolia.jcps.mode.manager

import com.prinolia.jcps.mode.api.RouteApi
import com.welvivo.network.HttpServiceManager

class RouteManager :
    HttpServiceManager<RouteApi>(RouteApi::class.java) {


}
