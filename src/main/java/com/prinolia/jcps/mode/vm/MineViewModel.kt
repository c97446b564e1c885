/*
 * Profile view model that fetches personal, today, user-info and settlement data through
 * MineManager. Each result goes to its own LiveData, and each subscription is added to dispose.
 * cashLog pages through the cash log with a page counter kept in this object, so paging state is
 * shared across calls.
 */
package com.prinolia.jcps.mode.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.prinolia.jcps.entity.PersonalResponse
import com.prinolia.jcps.entity.SettleResponse
import com.prinolia.jcps.entity.TodayResponse
import com.prinolia.jcps.entity.UserInfo2Response
import com.prinolia.jcps.mode.BaseViewModel
import com.prinolia.jcps.mode.manager.MineManager
import com.welvivo.network.HttpServiceData
import com.welvivo.network.HttpServiceResponse
import com.welvivo.network.ViewModelSubscribe

class MineViewModel(application: Application) : BaseViewModel(application) {

    private val mineManager = MineManager()

    val personalLiveData = MutableLiveData<HttpServiceResponse<PersonalResponse>>()
    val todayLiveData = MutableLiveData<HttpServiceResponse<TodayResponse>>()
    val userInfoLiveData = MutableLiveData<HttpServiceResponse<UserInfo2Response>>()
    val baseSettleLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()
    val settleDataLiveData = MutableLiveData<HttpServiceResponse<SettleResponse>>()

    //分页
    private var page = 1
    private var limit = 30

    fun personalData() {
        dispose.add(
            mineManager.personalData(
                object : ViewModelSubscribe<PersonalResponse>(personalLiveData) {})
        )
    }

    fun todayData() {
        dispose.add(
            mineManager.todayData(
                object : ViewModelSubscribe<TodayResponse>(todayLiveData) {})
        )
    }

    fun userInfo() {
        dispose.add(
            mineManager.userInfo(
                object : ViewModelSubscribe<UserInfo2Response>(userInfoLiveData) {})
        )
    }

    fun cashAdd() {
        dispose.add(
            mineManager.cashAdd(
                object : ViewModelSubscribe<HttpServiceData>(baseSettleLiveData) {})
        )
    }

    /**
     * A fresh call (isLoadMore false) restarts from page 1. A load-more call reuses the page left
     * by the last success. Page and limit are sent as strings, 30 entries per page.
     */
    fun cashLog(isLoadMore: Boolean = false) {
        if (!isLoadMore) page = 1
        dispose.add(
            mineManager.cashLog(
                page.toString(),
                limit.toString(),
                object : ViewModelSubscribe<SettleResponse>(settleDataLiveData) {
                    override fun onSuccess(resp: SettleResponse) {
                        // loadMore is set before super.onSuccess, so the flag is already on resp
                        // during the base handling. It is true for every page after the first.
                        resp.loadMore = page > 1

                        super.onSuccess(resp)

                        //页码加一
                        page++
                    }
                })
        )
    }

}
