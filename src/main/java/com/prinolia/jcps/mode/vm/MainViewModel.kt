/*
 * Main screen's view model that turns UI actions into order requests and exposes each result in
 * its own LiveData. HTTP calls go through OrderManager and each returned subscription is added to
 * dispose. The task list and the rider position are instead sent as JSON over the shared web
 * socket. Calls that need a position read lat and lng from the AMapLocationUtils location LiveData
 * and do nothing until both are present and non-empty. startOrderRefresh repeats the task-list
 * request on a fixed timer.
 */
package com.prinolia.jcps.mode.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.GsonUtils
import com.prinolia.jcps.entity.OrderListResponse
import com.prinolia.jcps.entity.OrderTabResponse
import com.prinolia.jcps.entity.SocketRequest
import com.prinolia.jcps.mode.BaseViewModel
import com.prinolia.jcps.mode.manager.OrderManager
import com.prinolia.jcps.utils.AMapLocationUtils
import com.prinolia.jcps.utils.HttpWebSocketUtils
import com.welvivo.network.HttpServiceData
import com.welvivo.network.HttpServiceResponse
import com.welvivo.network.ViewModelSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class MainViewModel(application: Application) : BaseViewModel(application) {

    private val orderManager = OrderManager()

    /**
     * One LiveData per order action: receiving, withdrawal and service each report to their own
     * field, so observers never confuse the results.
     */
    val baseReceivingLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()
    val baseWithdrawalLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()
    val baseServiceLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()

    /**
     * Holds only the number to dial. No request is made for it.
     */
    val baseCallPhoneLiveData = MutableLiveData<String>()

    val orderTabLiveData = MutableLiveData<HttpServiceResponse<OrderTabResponse>>()

    val orderPickupLiveData = MutableLiveData<HttpServiceResponse<OrderListResponse>>()
    val orderGiveLiveData = MutableLiveData<HttpServiceResponse<OrderListResponse>>()

    fun orderListTab() {
        dispose.add(orderManager.orderListTab(ViewModelSubscribe(orderTabLiveData)))
    }

    /**
     * Unlike the pickup and give lists, this goes over the socket. No LiveData here is filled by
     * it.
     */
    fun orderListTask() {
        AMapLocationUtils.instance().locationDataLiveData.value?.run {
            val lat = get("lat")
            val lng = get("lng")
            // This return exits orderListTask itself, not just the run block. If the location
            // value is null, the run block is skipped, so nothing is sent either way.
            if (lat.isNullOrEmpty() || lng.isNullOrEmpty()) return

            sendSocket(
                SocketRequest(
                    action = SocketAction.SEND_ORDER_LIST.desc,
                    lat = lat,
                    lng = lng
                )
            )
        }
    }

    fun orderListPickUp() {
        AMapLocationUtils.instance().locationDataLiveData.value?.run {
            val lat = get("lat")
            val lng = get("lng")
            if (lat.isNullOrEmpty() || lng.isNullOrEmpty()) return

            // The pickup and give lists use the same orderList call. They differ only in the type
            // string ("2" here, "3" in orderListGive) and the LiveData they fill.
            dispose.add(
                orderManager.orderList(
                    lat,
                    lng,
                    "2",
                    ViewModelSubscribe(orderPickupLiveData)
                )
            )
        }
    }

    fun orderListGive() {
        AMapLocationUtils.instance().locationDataLiveData.value?.run {
            val lat = get("lat")
            val lng = get("lng")
            if (lat.isNullOrEmpty() || lng.isNullOrEmpty()) return

            dispose.add(
                orderManager.orderList(
                    lat,
                    lng,
                    "3",
                    ViewModelSubscribe(orderGiveLiveData)
                )
            )
        }
    }

    fun orderReceiving(riderOrderId: String) {
        dispose.add(
            orderManager.orderReceiving(
                riderOrderId,
                object : ViewModelSubscribe<HttpServiceData>(baseReceivingLiveData) {})
        )
    }

    fun orderWithdrawal(riderOrderId: String, orderSn: String) {
        dispose.add(
            orderManager.orderWithdrawal(
                riderOrderId,
                orderSn,
                object : ViewModelSubscribe<HttpServiceData>(baseWithdrawalLiveData) {})
        )
    }

    fun orderService(riderOrderId: String, images: String) {
        dispose.add(
            orderManager.orderService(
                riderOrderId,
                images,
                object : ViewModelSubscribe<HttpServiceData>(baseServiceLiveData) {})
        )
    }

    fun callPhone(phone: String) {
        // postValue can be called from any thread. If several numbers are posted before the main
        // thread runs, observers get only the last.
        baseCallPhoneLiveData.postValue(phone)
    }

    /**
     * The request is serialised to JSON with Gson and sent on the shared socket, which
     * connects first if it has no connection.
     */
    private fun sendSocket(socketRequest: SocketRequest) {
        HttpWebSocketUtils.instance().send(GsonUtils.toJson(socketRequest))
    }

    fun startLocation() {
        AMapLocationUtils.instance().startLocation()
    }

    /**
     * The first tick comes after 1 second, then one every 10 seconds, until dispose is cleared.
     * Each tick is moved to the main thread before orderListTask runs.
     */
    fun startOrderRefresh() {
        dispose.add(
            Observable.interval(1, 10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A tick with no usable location sends nothing, and the timer keeps going.
                    orderListTask()
                }
        )
    }

    /**
     * The position comes from the caller's map, not from the location LiveData. A map missing
     * either key, or with an empty value, sends nothing.
     */
    fun sendLocation(locationMaps: Map<String, String>) {
        val lat = locationMaps["lat"]
        val lng = locationMaps["lng"]
        if (lat.isNullOrEmpty() || lng.isNullOrEmpty()) return

        sendSocket(
            SocketRequest(
                action = SocketAction.SET_RIDER_COORDINATE.desc,
                lat = lat,
                lng = lng
            )
        )
    }

    /**
     * desc is the action string written into the JSON sent by sendSocket.
     */
    enum class SocketAction(val desc: String) {
        //任务列表
        SEND_ORDER_LIST("send_order_list"),
        //骑手经纬度
        SET_RIDER_COORDINATE("set_rider_coordinate"),
    }

}
