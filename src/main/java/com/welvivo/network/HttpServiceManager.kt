/*
 * Base class that builds one API service from the given interface class and a base address, and
 * wraps requests so they subscribe on the IO scheduler, deliver results on the Android main
 * thread, and report to an HttpServiceSubscribe.
 */
package com.welvivo.network

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class HttpServiceManager<ApiService : HttpServiceApi>(apiServiceClass: Class<ApiService>) {

    // The server's address, from the setting jcps.base.url when it is given.
    protected val apiService = HttpServiceFactory.create(apiServiceClass, System.getProperty("jcps.base.url", "https://mall.example/"))

    private fun <HttpData : HttpServiceData> observeOnMain(): ObservableTransformer<HttpData, HttpData> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }

    protected fun <HttpData : HttpServiceData> subscribe(observable: Observable<HttpData>, subscribe: HttpServiceSubscribe<HttpData>): Disposable {
        // doOnSubscribe sits upstream of subscribeOn, so onStart runs on an IO thread; only
        // success and failure arrive on the main thread, and the Disposable cancels the request.
        return observable.doOnSubscribe { subscribe.onStart() }
            .compose(observeOnMain<HttpData>())
            .subscribe({subscribe.onSuccess(it)},{subscribe.onFailure(it)})

    }


}
