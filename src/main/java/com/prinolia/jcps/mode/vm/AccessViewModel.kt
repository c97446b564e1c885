/*
 * Drives the login screen: a 60-second countdown for resending the SMS code, the SMS send request
 * and the mobile login, with results published through LiveData. Requests go through
 * AccessManager, and every subscription is added to dispose from BaseViewModel. A successful login
 * also saves the user data and token with SPStaticUtils.
 */
package com.prinolia.jcps.mode.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.prinolia.jcps.app.AppConstance
import com.prinolia.jcps.entity.UserInfoResponse
import com.prinolia.jcps.mode.BaseViewModel
import com.prinolia.jcps.mode.manager.AccessManager
import com.welvivo.network.HttpServiceData
import com.welvivo.network.HttpServiceResponse
import com.welvivo.network.ViewModelSubscribe

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class AccessViewModel(application: Application) : BaseViewModel(application) {


    private val accessManager = AccessManager()

    /**
     * Countdown values: -1 when the countdown starts, then 59 down to 0, one per second.
     */
    val downTimeListData = MutableLiveData<Long>()
    val userInfoDataLiveData =
        MutableLiveData<HttpServiceResponse<UserInfoResponse>>()

    val baseLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()


    fun createCodeDownTime() {
        // intervalRange(1, 60, 0, 1, SECONDS) emits 1 at once and then 2 to 60 a second apart, so
        // 60 - it runs 59, 58, down to 0. Calling this again while a countdown runs starts a
        // second sequence alongside the first.
        dispose.add(Flowable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
            .observeOn(
                AndroidSchedulers.mainThread()
            ).doOnSubscribe {
                downTimeListData.postValue(
                    -1
                )
            }
            .subscribe {
                downTimeListData.postValue(60 - it)
            })
    }

    fun mobileLogin(mobile: String, captcha: String) {
        dispose.add(
            accessManager.mobileLogin(
                mobile, captcha, object : ViewModelSubscribe<UserInfoResponse>(
                    userInfoDataLiveData
                ) {
                    override fun onSuccess(resp: UserInfoResponse) {
                        // Runs the base class's success handling before the storage steps below.
                        super.onSuccess(resp)
                        // Stores the login data as JSON and the token under the keys that
                        // BaseApplication reads them back from.
                        SPStaticUtils.put(AppConstance.BUNDLE_USER_INFO, GsonUtils.toJson(resp.data))
                        SPStaticUtils.put(AppConstance.BUNDLE_USER_TOKEN, resp.data.userinfo.token)

                    }
                }
            )
        )

    }

    fun smsSend(mobile: String) {
        dispose.add(
            accessManager.smsSend(
                mobile,
                object : ViewModelSubscribe<HttpServiceData>(
                    baseLiveData
                ) {})
        )
    }
}
