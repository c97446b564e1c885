/*
 * Turns raw stream events into listener calls: start passes straight through, a payload counts as
 * success only when its code is 200, and each stream error is converted by
 * HttpServiceException.handleThrowable before reaching the listener.
 */
package com.welvivo.network

open class HttpServiceSubscribe<HttpData : HttpServiceData>(private val listener: SubscribeListener<HttpData>){

    open fun onStart(){
        listener.onStart()
    }


    open fun onSuccess(resp: HttpData) {
        val response = HttpServiceResponse<HttpData>()
        // Any other code, e.g. 404, becomes a ResponseException carrying code and msg, so the
        // listener's onSuccess never sees a non-200 payload.
        if (resp.code != 200){
            response.apply {
                statusCode = HttpServiceStatus.Status.FAILURE
                throwable = HttpServiceException.ResponseException(resp.code, resp.msg)
            }
            listener.onFailure(response.throwable!!)
        }else{
            response.apply {
                statusCode = HttpServiceStatus.Status.SUCCESS
                httpData = resp
            }
            listener.onSuccess(resp)
        }

    }

    open fun onFailure(throwable: Throwable) {
        val response  = HttpServiceResponse<HttpData>()
        response.statusCode = HttpServiceStatus.Status.FAILURE
        response.throwable = HttpServiceException.handleThrowable(throwable)
        listener.onFailure(response.throwable!!)
    }

}
