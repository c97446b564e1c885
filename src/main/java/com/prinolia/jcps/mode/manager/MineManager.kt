/*
 * Issues MineApi's personal-center requests: summary data, today's settlement, user info, a cash
 * withdrawal request and the paged withdrawal log. Every method reads the token from
 * BaseApplication.userToken() at call time and passes it first. It then hands the api's result and
 * the listener, wrapped in HttpServiceSubscribe, to the inherited subscribe and returns the
 * Disposable for the caller to keep.
 */
package com.prinolia.jcps.mode.manager

import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.entity.PersonalResponse
import com.prinolia.jcps.entity.SettleResponse
import com.prinolia.jcps.entity.TodayResponse
import com.prinolia.jcps.entity.UserInfo2Response
import com.prinolia.jcps.mode.api.MineApi
import com.welvivo.network.HttpServiceData
import com.welvivo.network.HttpServiceManager
import com.welvivo.network.HttpServiceSubscribe
import com.welvivo.network.SubscribeListener

import io.reactivex.disposables.Disposable

/**
 * Holds no state of its own, and no method caches the token, so a token that changes between calls
 * is picked up by the next call. cashLog forwards page and limit unchanged as strings, so no range
 * check happens here.
 */
class MineManager : HttpServiceManager<MineApi>(MineApi::class.java) {

    /**
     * 个人中心首页数据
     */
    fun personalData(listener: SubscribeListener<PersonalResponse>): Disposable =
        subscribe(
            apiService.personalData(
                BaseApplication.userToken()
            ),
            HttpServiceSubscribe(listener)
        )


    /**
     * 今日结算
     */
    fun todayData(listener: SubscribeListener<TodayResponse>): Disposable =
        subscribe(
            apiService.todayData(
                BaseApplication.userToken()
            ),
            HttpServiceSubscribe(listener)
        )


    /**
     * 获取个人信息
     */
    fun userInfo(listener: SubscribeListener<UserInfo2Response>): Disposable =
        subscribe(
            apiService.userInfo(
                BaseApplication.userToken()
            ),
            HttpServiceSubscribe(listener)
        )


    /**
     * 申请提现
     */
    fun cashAdd(listener: SubscribeListener<HttpServiceData>): Disposable =
        subscribe(
            apiService.cashAdd(
                BaseApplication.userToken()
            ),
            HttpServiceSubscribe(listener)
        )


    /**
     * 提现记录
     */
    fun cashLog(
        page: String,
        limit: String,
        listener: SubscribeListener<SettleResponse>
    ): Disposable =
        subscribe(
            apiService.cashLog(
                BaseApplication.userToken(),
                page,
                limit
            ),
            HttpServiceSubscribe(listener)
        )


}
