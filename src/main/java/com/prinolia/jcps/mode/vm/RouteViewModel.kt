/*
 * Route screen's view model that loads one rider order's details and submits its service step
 * through OrderManager, each result in its own LiveData. Details need the current position. lat
 * and lng come from the AMapLocationUtils LiveData, and the request is skipped when either is
 * absent or empty.
 */
package com.prinolia.jcps.mode.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.prinolia.jcps.entity.OrderDetailsResponse
import com.prinolia.jcps.mode.BaseViewModel
import com.prinolia.jcps.mode.manager.OrderManager
import com.prinolia.jcps.utils.AMapLocationUtils
import com.welvivo.network.HttpServiceData
import com.welvivo.network.HttpServiceResponse
import com.welvivo.network.ViewModelSubscribe

class RouteViewModel(application: Application) : BaseViewModel(application) {

    private val orderManager = OrderManager()

    val orderDetailsDataLiveData = MutableLiveData<HttpServiceResponse<OrderDetailsResponse>>()
    val baseServiceLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()

    fun orderDetails(riderOrderId: String) {
        AMapLocationUtils.instance().locationDataLiveData.value?.run {
            val lat = get("lat")
            val lng = get("lng")
            // This return leaves orderDetails itself. With no position, no request is made and
            // orderDetailsDataLiveData keeps its previous value.
            if (lat.isNullOrEmpty() || lng.isNullOrEmpty()) return

            dispose.add(
                orderManager.orderDetails(
                    lat,
                    lng,
                    riderOrderId,
                    ViewModelSubscribe(orderDetailsDataLiveData)
                )
            )
        }
    }

    /**
     * Same call as MainViewModel.orderService, but it writes to this model's own
     * baseServiceLiveData. That is a separate instance from MainViewModel's.
     */
    fun orderService(riderOrderId: String, images: String) {
        dispose.add(
            orderManager.orderService(
                riderOrderId,
                images,
                object : ViewModelSubscribe<HttpServiceData>(baseServiceLiveData) {})
        )
    }

}
