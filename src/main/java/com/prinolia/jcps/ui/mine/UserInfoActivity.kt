/*
 * Shows the user's profile: name, job number, phone, ID number, payout method and account.
 * initData asks MineViewModel.userInfo for the data. The observer registered in initViewMode fills
 * the text views when a successful response with data arrives, or shows a toast when the request
 * fails.
 */
package com.prinolia.jcps.ui.mine

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.entity.UserInfo2Response
import com.prinolia.jcps.mode.vm.MineViewModel
import com.welvivo.network.HttpServiceStatus

class UserInfoActivity : ViewModeActivity<MineViewModel>() {

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, UserInfoActivity::class.java))
        }
    }

    override fun viewModel(): MineViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(MineViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_info
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(true, R.color.colorWhite, findViewById(R.id.flUserInfoBar))
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivUserInfoBack).setOnClickListener { finish() }
    }

    override fun initData() {
        viewModel.userInfo()
    }

    override fun initViewMode() {
        viewModel.userInfoLiveData.observe(this, Observer { it ->
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(it.statusTip)
            }
            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                // A success without a body or without data leaves every field unchanged and shows
                // no message.
                val response: UserInfo2Response = it.httpData ?: return@Observer
                response.data?.let {
                    findViewById<TextView>(R.id.tvUserInfoName).text = it.nickname
                    findViewById<TextView>(R.id.tvUserInfoJob).text = it.job_number
                    findViewById<TextView>(R.id.tvUserInfoPhone).text = it.mobile
                    findViewById<TextView>(R.id.tvUserInfoCardId).text = it.id_number
                    // cash_type maps 1 to WeChat Pay and 2 to Alipay; every other value, including
                    // 0 or an unknown code, is shown as bank card payment.
                    findViewById<TextView>(R.id.tvUserInfoPayMode).text = when (it.cash_type) {
                        1 -> "微信支付"
                        2 -> "支付宝支付"
                        else -> "银行卡支付"
                    }
                    // pay_account is shown as received, whichever payment type was chosen above.
                    findViewById<TextView>(R.id.tvUserInfoPayAccount).text = it.pay_account
                }
            }
        })
    }
}
