/*
 * Retrofit declarations for the rider's orders: list tabs, location-based lists and details,
 * completed-order details, a paged log, and three form posts that act on one order. Every method
 * sends the token header, and calls about a single order pass rider_order_id, as a query on reads
 * and as a form field on posts.
 */
package com.prinolia.jcps.mode.api

import com.prinolia.jcps.entity.OrderDetailsResponse
import com.prinolia.jcps.entity.OrderListResponse
import com.prinolia.jcps.entity.OrderTabResponse
import com.prinolia.jcps.entity.OrderTodayDetailsResponse
import com.prinolia.jcps.entity.OrderTodayListResponse
import com.welvivo.network.HttpServiceApi
import com.welvivo.network.HttpServiceData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Coordinates and paging numbers are typed String, so callers format lat, lng, page and limit
 * themselves.
 */
interface OrderApi : HttpServiceApi {

    /** 订单列表 */
    @GET("/rider/rider_order/order_list_tap")
    fun orderListTab(
        @Header("token") token: String): Observable<OrderTabResponse>

    /** 订单详情 */
    @GET("/rider/rider_order/send_order_details")
    fun orderDetails(
        @Header("token") token: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("rider_order_id") riderOrderId: String): Observable<OrderDetailsResponse>

    /** 订单列表 */
    @GET("/rider/rider_order/send_order_list")
    fun orderList(
        @Header("token") token: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("type") type: String): Observable<OrderListResponse>

    /** 订单详情（今日列表）
     * @param riderOrderId   订单id
     * */
    @GET("/rider/rider_order/order_details_complete")
    fun orderDetailsToday(
        @Header("token") token: String,
        @Query("rider_order_id") riderOrderId: String): Observable<OrderTodayDetailsResponse>

    /** 今日订单 */
    @GET("/rider/rider_order/order_log")
    fun orderLog(
        @Header("token") token: String,
        @Query("page") page: String,
        @Query("limit") limit: String): Observable<OrderTodayListResponse>

    /**
     * Posts only rider_order_id as a form field to receiving_orders and gets back a plain
     * HttpServiceData.
     */
    @FormUrlEncoded
    @POST("/rider/rider_order/receiving_orders")
    fun orderReceiving(
        @Header("token") token: String,
        @Field("rider_order_id") riderOrderId: String): Observable<HttpServiceData>

    /**
     * Sends images as one string field next to rider_order_id to service_order.
     */
    @FormUrlEncoded
    @POST("/rider/rider_order/service_order")
    fun orderService(
        @Header("token") token: String,
        @Field("rider_order_id") riderOrderId: String,
        @Field("images") images: String): Observable<HttpServiceData>

    /**
     * Unlike the other posts, withdrawal needs both rider_order_id and order_sn.
     */
    @FormUrlEncoded
    @POST("/rider/rider_order/withdrawal")
    fun orderWithdrawal(
        @Header("token") token: String,
        @Field("rider_order_id") riderOrderId: String,
        @Field("order_sn") orderSn: String): Observable<HttpServiceData>

}
