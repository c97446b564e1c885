/*
 * Shows today's delivery earnings and lets the user settle the pending amount. initData asks the
 * view model for todayData, and the observer on todayLiveData fills the four amount fields. The
 * settle button reads the latest todayLiveData value to build a confirm popup. Confirming calls
 * cashAdd, and a successful result on baseSettleLiveData shows a toast and reloads todayData so
 * the amounts reflect the settlement.
 */
package com.prinolia.jcps.ui.mine

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.mode.vm.MineViewModel
import com.prinolia.jcps.popup.ConfirmCancelPopup
import com.welvivo.network.HttpServiceStatus

class TodayIncomeActivity : ViewModeActivity<MineViewModel>() {

    override fun viewModel(): MineViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE))[MineViewModel::class.java]
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(true, R.color.colorWhite, findViewById<FrameLayout>(R.id.flTodayIncomeBar))
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivTodayIncomeBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvTodayIncomeSettle).setOnClickListener {
            // Reads the last emitted value rather than requesting new data, so before a successful
            // load, or after a failure with no data, the tap does nothing; the amount quoted is
            // the same user_money shown as the pending figure.
            viewModel.todayLiveData.value?.httpData?.data?.let {
                confirmCancelPopup
                    .setMessage("提示：申请结算会将当前待结算金额（${it.user_money}元）全部结算，请确认无误后再操作")
                    .setAction(ConfirmCancelPopup.Action.CONFIRM_SETTLE)
                    .setAny(null)
                    .showPopupWindow()
            }
        }
    }

    override fun initData() {
        viewModel.todayData()
    }

    override fun initViewMode() {
        viewModel.todayLiveData.observe(this, Observer {
            // A failure only shows the status tip; the fields keep whatever values the last
            // success wrote.
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) toast(it.statusTip)

            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                it.httpData?.data?.let { todayEntity ->
                    findViewById<TextView>(R.id.tvTodayIncomeDeliveryPrice).text = "￥${todayEntity.money}"
                    findViewById<TextView>(R.id.tvTodayIncomeNum).text = "${todayEntity.num}"
                    findViewById<TextView>(R.id.tvTodayIncomeSettleEndPrice).text = "￥${todayEntity.withdrawal_total_money}"
                    findViewById<TextView>(R.id.tvTodayIncomeSettleStayPrice).text = "￥${todayEntity.user_money}"
                }
            }
        })
        viewModel.baseSettleLiveData.observe(this, Observer {
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) toast(it.statusTip)

            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                toast("结算完成")
                // Reloading is what updates the pending and settled amounts on screen; without it
                // they would keep their values from before the settlement.
                viewModel.todayData()
            }
        })
    }

    /**
     * Built on first use; the callbacks can refer to confirmCancelPopup because they run after it
     * exists. Only CONFIRM_SETTLE on the confirm side sends a request.
     */
    internal val confirmCancelPopup: ConfirmCancelPopup by lazy {
        ConfirmCancelPopup(this,
                { _, action ->
                    confirmCancelPopup.dismiss()
                    when(action) {
                        ConfirmCancelPopup.Action.CONFIRM_SETTLE -> {
                            viewModel.cashAdd()
                        }
                        else -> {}
                    }
                },
                { _, _ ->
                    confirmCancelPopup.dismiss()
                })
    }

    override fun getLayoutResId(): Int = R.layout.activity_today_income

    companion object {

        fun open(activity : Activity) {
            activity.startActivity(Intent(activity, TodayIncomeActivity::class.java))
        }
    }
}
