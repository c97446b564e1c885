/*
 * Callbacks with empty defaults, so implementers override only what they need.
 */
package com.welvivo.network

interface SubscribeListener<HttpData : HttpServiceData> {

    fun onStart(){}

    fun onSuccess(resp: HttpData){}

    fun onFailure(throwable: Throwable){}
}
