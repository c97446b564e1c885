/*
 * Retrofit form posts for SMS login: smsSend asks for a code to the mobile number, with event
 * defaulting to mobilelogin, and mobileLogin posts that number with the captcha for a
 * UserInfoResponse. Neither sends a token header.
 */
package com.prinolia.jcps.mode.api

import com.prinolia.jcps.entity.UserInfoResponse
import com.welvivo.network.HttpServiceApi
import com.welvivo.network.HttpServiceData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AccessApi : HttpServiceApi {

    /** 发送短信 */
    @FormUrlEncoded
    @POST("/rider/sms/send")
    fun smsSend(
            @Field("mobile") mobile: String,
            @Field("event") event: String = "mobilelogin"): Observable<HttpServiceData>

    /** 登录 */
    @FormUrlEncoded
    @POST("/rider/user/mobilelogin")
    fun mobileLogin(
            @Field("mobile") mobile: String,
            @Field("captcha") captcha: String): Observable<UserInfoResponse>
}
