/*
 * Binds MainApi to HttpServiceManager without adding any request methods.
 */
package com.prinolia.jcps.mode.manager

import com.prinolia.jcps.mode.api.MainApi
import com.welvivo.network.HttpServiceManager

class MainManager :
    HttpServiceManager<MainApi>(MainApi::class.java) {

}
