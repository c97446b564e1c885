/*
 * Listener that records each event into a LiveData, updating the current HttpServiceResponse in
 * place when one exists and posting it; with a null LiveData a response is built but nothing is
 * posted.
 */
package com.welvivo.network

import androidx.lifecycle.MutableLiveData

open class ViewModelSubscribe<HttpData : HttpServiceData>(private val liveData: MutableLiveData<HttpServiceResponse<HttpData>>?) :
    SubscribeListener<HttpData> {

    override fun onStart() {
        // postValue is needed because onStart arrives on an IO thread; since the same object is
        // reused, fields from earlier events, such as httpData, stay until overwritten.
        liveData?.value.let {
            val resp = it ?: HttpServiceResponse<HttpData>()
            resp.statusCode = HttpServiceStatus.Status.START
            liveData?.postValue(resp)
        }

    }

    override fun onSuccess(resp: HttpData) {
        liveData?.value.let {
            val response = it ?: HttpServiceResponse<HttpData>()
            response.statusCode = HttpServiceStatus.Status.SUCCESS
            response.httpData = resp
            liveData?.postValue(response)
        }

    }

    override fun onFailure(throwable: Throwable) {
        liveData?.value.let {
            val response = it ?: HttpServiceResponse<HttpData>()
            response.statusCode = HttpServiceStatus.Status.FAILURE
            response.throwable = throwable
            liveData?.postValue(response)
        }
    }

}
