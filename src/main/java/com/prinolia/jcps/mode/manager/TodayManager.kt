/*
 * Binds TodayApi to HttpServiceManager without adding any request methods.
 */
package com.prinolia.jcps.mode.manager

import com.prinolia.jcps.mode.api.TodayApi
import com.welvivo.network.HttpServiceManager

class TodayManager :
    HttpServiceManager<TodayApi>(TodayApi::class.java) {

}
