/*
 * Retrofit declarations for the rider's own account: user info, today's and personal figures,
 * settlement records and a cash request. Every method takes the token as a header, and cashLog
 * also pages with page and limit sent as query strings.
 */
package com.prinolia.jcps.mode.api

import com.prinolia.jcps.entity.PersonalResponse
import com.prinolia.jcps.entity.SettleResponse
import com.prinolia.jcps.entity.TodayResponse
import com.prinolia.jcps.entity.UserInfo2Response
import com.welvivo.network.HttpServiceApi
import com.welvivo.network.HttpServiceData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * cashAdd is a POST with no body fields, so the token header is its only input.
 */
interface MineApi : HttpServiceApi {

    /** 获取个人信息 */
    @GET("/rider/user/get_user_info")
    fun userInfo(
        @Header("token") token: String): Observable<UserInfo2Response>

    /** 申请提现 */
    @POST("/rider/user/cash_add")
    fun cashAdd(
        @Header("token") token: String): Observable<HttpServiceData>

    /** 获取今日数据 */
    @GET("/rider/user/today_data")
    fun todayData(
        @Header("token") token: String): Observable<TodayResponse>

    /** 获取个人数据 */
    @GET("/rider/user/personal_data")
    fun personalData(
        @Header("token") token: String): Observable<PersonalResponse>

    /** 获取结算记录 */
    @GET("/rider/user/cash_log")
    fun cashLog(@Header("token") token: String,
                @Query("page") page: String,
                @Query("limit") limit: String): Observable<SettleResponse>
}
