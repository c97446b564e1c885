/*
 * Wraps AccessApi's two sign-in calls, SMS code sending and mobile login with that code. Each
 * passes the api's request and the listener, wrapped in HttpServiceSubscribe, to the inherited
 * subscribe and returns the Disposable. Neither call sends a user token.
 */
package com.prinolia.jcps.mode.manager

import com.prinolia.jcps.entity.UserInfoResponse
import com.prinolia.jcps.mode.api.AccessApi
import com.welvivo.network.HttpServiceData
import com.welvivo.network.HttpServiceManager
import com.welvivo.network.HttpServiceSubscribe
import com.welvivo.network.SubscribeListener

import io.reactivex.disposables.Disposable

class AccessManager :
    HttpServiceManager<AccessApi>(AccessApi::class.java) {

    /**
     * 登陆
     */
    fun mobileLogin(mobile: String, captcha: String, listener: SubscribeListener<UserInfoResponse>): Disposable =
        subscribe(
            apiService.mobileLogin(mobile, captcha),
            HttpServiceSubscribe(listener)
        )

    /**
     * 发送短信
     */
    fun smsSend(mobile: String, listener: SubscribeListener<HttpServiceData>): Disposable =
        subscribe(
            apiService.smsSend(mobile),
            HttpServiceSubscribe(listener)
        )

}
