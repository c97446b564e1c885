/*
 * Today view model that loads one order's today details and a paged order log through
 * OrderManager. Each result goes to its own LiveData, and subscriptions are added to dispose.
 * Paging follows the same rule as MineViewModel.cashLog: page lives in this object, a
 * non-load-more call resets it to 1, and only a success moves it on.
 */
package com.prinolia.jcps.mode.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.prinolia.jcps.entity.OrderTodayDetailsResponse
import com.prinolia.jcps.entity.OrderTodayListResponse
import com.prinolia.jcps.mode.BaseViewModel
import com.prinolia.jcps.mode.manager.OrderManager
import com.welvivo.network.HttpServiceResponse
import com.welvivo.network.ViewModelSubscribe

class TodayViewModel(application: Application) : BaseViewModel(application) {

    private val orderManager = OrderManager()

    val orderTodayDetailsLiveData =
        MutableLiveData<HttpServiceResponse<OrderTodayDetailsResponse>>()
    val orderTodayListLiveData = MutableLiveData<HttpServiceResponse<OrderTodayListResponse>>()

    //分页
    private var page = 1
    private var limit = 30

    /**
     * Unlike RouteViewModel.orderDetails, no position is needed. Only the order id is sent.
     */
    fun orderDetailsToday(riderOrderId: String) {
        dispose.add(
            orderManager.orderDetailsToday(
                riderOrderId,
                ViewModelSubscribe(orderTodayDetailsLiveData)
            )
        )
    }

    /**
     * Page and limit go out as strings. limit stays 30, so page 3 asks for entries 61 to 90.
     */
    fun orderLog(isLoadMore: Boolean = false) {
        if (!isLoadMore) page = 1
        dispose.add(
            orderManager.orderLog(
                page.toString(),
                limit.toString(),
                object : ViewModelSubscribe<OrderTodayListResponse>(orderTodayListLiveData) {
                    override fun onSuccess(resp: OrderTodayListResponse) {
                        // Example: a fresh call sends page 1, loadMore is false, and page becomes
                        // 2. A load-more then sends page 2, loadMore is true, and page becomes 3.
                        resp.loadMore = page > 1

                        super.onSuccess(resp)

                        //页码加一
                        page++
                    }
                })
        )
    }

}
