/*
 * Sends the rider's order requests through OrderApi: the nearby order list, grabbing an order,
 * accepting a return, uploading a service-fee proof, the my-orders tabs, delivery and same-day
 * order details, and the paged order log. Each method reads BaseApplication.userToken() when
 * called and passes it first, followed by the caller's values in the order the api method takes
 * them. The api's result goes with the listener, wrapped in HttpServiceSubscribe, into the
 * inherited subscribe, and the resulting Disposable is returned so the caller can cancel the
 * request.
 */
package com.prinolia.jcps.mode.manager

import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.entity.OrderDetailsResponse
import com.prinolia.jcps.entity.OrderListResponse
import com.prinolia.jcps.entity.OrderTabResponse
import com.prinolia.jcps.entity.OrderTodayDetailsResponse
import com.prinolia.jcps.entity.OrderTodayListResponse
import com.prinolia.jcps.mode.api.OrderApi
import com.welvivo.network.HttpServiceData
import com.welvivo.network.HttpServiceManager
import com.welvivo.network.HttpServiceSubscribe
import com.welvivo.network.SubscribeListener

import io.reactivex.disposables.Disposable

/**
 * Ids, coordinates, images, page and limit all travel as strings and are forwarded untouched, so
 * nothing is validated or formatted here. orderList and orderDetails take latitude before
 * longitude, and swapping the two would send a wrong position with no error at this layer.
 * orderService passes its images argument on as one string.
 */
class OrderManager :
    HttpServiceManager<OrderApi>(OrderApi::class.java) {

    /**
     * 订单列表
     */
    fun orderList(
        lat: String, //纬度
        lng: String, //经度
        type: String,
        listener: SubscribeListener<OrderListResponse>
    ): Disposable =
        subscribe(
            apiService.orderList(
                BaseApplication.userToken(),
                lat,
                lng,
                type
            ), HttpServiceSubscribe(listener)
        )


    /**
     * 立即抢单
     */
    fun orderReceiving(
        riderOrderId: String,//订单id
        listener: SubscribeListener<HttpServiceData>
    ): Disposable =
        subscribe(
            apiService.orderReceiving(BaseApplication.userToken(), riderOrderId),
            HttpServiceSubscribe(listener)
        )

    /**
     * 接受退货
     */
    fun orderWithdrawal(
        riderOrderId: String,//订单id
        orderSn: String,//订单编号
        listener: SubscribeListener<HttpServiceData>
    ): Disposable =
        subscribe(
            apiService.orderWithdrawal(
                BaseApplication.userToken(),
                riderOrderId, orderSn
            ), HttpServiceSubscribe(listener)
        )

    /**
     * 上传服务费证明
     */
    fun orderService(riderOrderId: String, images: String, listener: SubscribeListener<HttpServiceData>
    ): Disposable =
        subscribe(
            apiService.orderService(
                BaseApplication.userToken(),
                riderOrderId, images
            ),
            HttpServiceSubscribe(listener)
        )

    /**
     * 我的订单tab
     */
    fun orderListTab(listener: SubscribeListener<OrderTabResponse>):
        Disposable =
        subscribe(
            apiService.orderListTab(BaseApplication.userToken()),
            HttpServiceSubscribe(listener)
        )

    /**
     * 派送订单详情数据
     */
    fun orderDetails(lat: String, lng: String, riderOrderId: String, listener: SubscribeListener<OrderDetailsResponse>):
        Disposable =
        subscribe(
            apiService.orderDetails(
                BaseApplication.userToken(),
                lat, lng, riderOrderId
            ),
            HttpServiceSubscribe(listener)
        )

    /**
     * 当日订单详情数据
     */
    fun orderDetailsToday(riderOrderId: String, listener: SubscribeListener<OrderTodayDetailsResponse>):
        Disposable =
        subscribe(
            apiService.orderDetailsToday(
                BaseApplication.userToken(),
                riderOrderId
            ),
            HttpServiceSubscribe(listener)
        )

    /**
     * 订单记录
     */
    fun orderLog(page: String, limit: String, listener: SubscribeListener<OrderTodayListResponse>):
        Disposable =
        subscribe(
            apiService.orderLog(
                BaseApplication.userToken(),
                page, limit
            ),
            HttpServiceSubscribe(listener)
        )


}
