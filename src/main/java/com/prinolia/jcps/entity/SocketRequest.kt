/*
 * Socket message with lat and lng; controller defaults to Events, and token defaults to
 * BaseApplication.userToken().
 */
package com.prinolia.jcps.entity

import com.prinolia.jcps.app.BaseApplication

data class SocketRequest(
    val controller: String = "Events",
    val action: String,
    val lat: String,
    val lng: String,
    val token: String = BaseApplication.userToken()
)
