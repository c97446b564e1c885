/*
 * Declares no endpoints of its own and only extends HttpServiceApi.
 */
package com.prinolia.jcps.mode.api

import com.welvivo.network.HttpServiceApi

interface MainApi : HttpServiceApi {
}
