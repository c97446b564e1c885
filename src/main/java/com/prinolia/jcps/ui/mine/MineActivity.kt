/*
 * Shows the user's personal page: avatar and nickname from the cached user info, an order count
 * and amount fetched from the server, and links to records, service, help, agreements and user
 * details. initView wires the clicks, initData requests the personal figures, and initViewMode
 * observes two LiveData streams from MineViewModel. A single lazily created ConfirmCancelPopup
 * serves two flows, told apart by the action set on it. The customer-service request shows the
 * fetched number and opens the dialer on confirm. The exit button asks for confirmation, then
 * clears stored preferences, stops location, finishes every tracked activity and opens the access
 * screen.
 */
package com.prinolia.jcps.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.SPStaticUtils
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.ActivityCollector
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.base.loadCircleImage
import com.prinolia.jcps.mode.vm.MineViewModel
import com.prinolia.jcps.popup.ConfirmCancelPopup
import com.prinolia.jcps.ui.access.AccessActivity
import com.prinolia.jcps.ui.main.ConfigActivity
import com.prinolia.jcps.utils.AMapLocationUtils
import com.welvivo.network.HttpServiceStatus

class MineActivity : ViewModeActivity<MineViewModel>() {

    companion object {
        fun open(activity: Activity) {
            val intent = Intent(activity, MineActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Created on first use and reused for both the call and the exit dialogs; the callbacks can
     * refer to the popup itself because they run only after the lazy value has been initialised.
     */
    private val confirmCancelPopup: ConfirmCancelPopup by lazy {
        ConfirmCancelPopup(
            this,
            { any, action ->
                //确定
                confirmCancelPopup.dismiss()

                // The action picks the branch: for CONFIRM_CALL the payload any is the phone
                // number passed to setAny, and ACTION_DIAL opens the dialer prefilled with it
                // rather than placing the call.
                if (action == ConfirmCancelPopup.Action.CONFIRM_CALL) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:${any}")
                    startActivity(intent)
                } else if (action == ConfirmCancelPopup.Action.CONFIRM_EXIT) {
                    // Logout order: stored preferences are wiped, then location updates are
                    // stopped and released, then all tracked activities are finished, and only
                    // then is the access screen opened from this activity.
                    SPStaticUtils.clear()
                    AMapLocationUtils.instance().stopLocation()
                    AMapLocationUtils.instance().onDestroy()
                    ActivityCollector.finishAll()
                    AccessActivity.open(this)
                }
            },
            { _, _ ->
                //取消
                confirmCancelPopup.dismiss()
            })
    }

    override fun getLayoutResId() = R.layout.activity_mine

    /**
     * ViewModelProvider keeps one MineViewModel per activity scope, so a configuration change
     * reuses the same instance; the factory is given the application instance.
     */
    override fun viewModel(): MineViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(MineViewModel::class.java)
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(false, R.color.colorMain, findViewById<FrameLayout>(R.id.flMineBar))
    }

    override fun initView() {
        // The avatar address is the image base from the jcps.img.url system property, which has a
        // built-in default, followed by the cached avatar path.
        findViewById<ImageView>(R.id.ivMineUserHeads)
            .loadCircleImage("${System.getProperty("jcps.img.url", "http://img.example")}${BaseApplication.userInfo()?.userinfo?.avatar}", 10, -1)

        findViewById<ImageView>(R.id.ivMineBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvMineSettleRecord).setOnClickListener {
            SettleRecordActivity.open(this)
        }

        findViewById<TextView>(R.id.tvMineOnlineService).setOnClickListener {
            // This only requests the customer-service number; the dialog appears later, from the
            // configValueLiveData observer, once the request succeeds.
            viewModel.configValue("kefu_mobile")
        }

        findViewById<TextView>(R.id.tvMineHelpFeedback).setOnClickListener {
            ConfigActivity.open(this, title = "帮助反馈", id = ConfigActivity.Type.HELP_TEXT.id)
        }

        findViewById<TextView>(R.id.tvMineAboutUs).setOnClickListener {
            ConfigActivity.open(this, title = "关于我们", id = ConfigActivity.Type.ABOUT_US.id)
        }

        findViewById<ImageView>(R.id.ivMineUserHeads).setOnClickListener {
            UserInfoActivity.open(this)
        }

        findViewById<TextView>(R.id.tvMineUsername).setOnClickListener {
            UserInfoActivity.open(this)
        }

        findViewById<LinearLayout>(R.id.llMineTodayOrder).setOnClickListener {
            TodayOrderActivity.open(this)
        }

        findViewById<LinearLayout>(R.id.llMineTodayIncome).setOnClickListener {
            TodayIncomeActivity.open(this)
        }

        // The nickname is filled only when cached user info exists; otherwise the layout's own
        // text stays.
        BaseApplication.userInfo()?.let {
            findViewById<TextView>(R.id.tvMineUsername).text = it.userinfo.nickname
        }

        findViewById<TextView>(R.id.tvMineAgreementUser).setOnClickListener {
            ConfigActivity.openUrl(
                this,
                title = "用户协议",
                url = "https://mall.example/rider/common/get_article_details?id=10"
            )
        }

        findViewById<TextView>(R.id.tvMineAgreementPrivacy).setOnClickListener {
            ConfigActivity.openUrl(
                this,
                title = "隐私协议",
                url = "https://mall.example/rider/common/get_article_details?id=14"
            )
        }

        // setAny(null) clears any phone number left from an earlier call dialog, since the popup
        // instance is shared between both flows.
        findViewById<TextView>(R.id.tvMineExit).setOnClickListener {
            confirmCancelPopup
                .setMessage("是否退出登录？")
                .setAction(ConfirmCancelPopup.Action.CONFIRM_EXIT)
                .setAny(null)
                .showPopupWindow()
        }
    }

    override fun initData() {
        // The figures arrive asynchronously through personalLiveData, which is observed in
        // initViewMode.
        viewModel.personalData()
    }

    override fun initViewMode() {
        viewModel.personalLiveData.observe(this) {
            // On failure the server's tip is shown as a toast; on success, a null body or null
            // data leaves the current texts unchanged.
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(it.statusTip)
            }

            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                it.httpData?.data?.let { data ->
                    findViewById<TextView>(R.id.tvMineOrderNum).text = data.num.toString()
                    findViewById<TextView>(R.id.tvMineOrderPrice).text = data.money.toString()
                }
            }
        }

        viewModel.configValueLiveData.observe(this) {
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(it.statusTip)
            }

            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                val value = it.httpData?.data

                // A successful response without a value shows no dialog; otherwise the value is
                // both displayed and stored through setAny so the confirm callback can dial it.
                if (value != null) {
                    confirmCancelPopup
                        .setMessage("联系电话：${value}")
                        .setAction(ConfirmCancelPopup.Action.CONFIRM_CALL)
                        .setAny(value)
                        .showPopupWindow()
                }
            }
        }
    }
}
