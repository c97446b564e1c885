/*
 * Shows one of today's orders in detail: time, addresses, remarks, order number, amount and a list
 * of goods. open passes the order id as a string extra, and initData reads it back and asks
 * TodayViewModel.orderDetailsToday for that order. The result arrives through
 * orderTodayDetailsLiveData, which initViewMode observes. On success, fillData writes the fields
 * into the views and hands the goods to the adapter. On failure only a toast is shown, so the
 * screen keeps whatever it showed before.
 */
package com.prinolia.jcps.ui.mine

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.TimeUtils
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.entity.OrderGoodsListEntity
import com.prinolia.jcps.entity.OrderTodayDetailsEntity
import com.prinolia.jcps.entity.OrderTodayDetailsResponse
import com.prinolia.jcps.mode.vm.TodayViewModel
import com.welvivo.network.HttpServiceStatus

class TodayOrderDetailsActivity : ViewModeActivity<TodayViewModel>() {

    companion object {
        /**
         * The key is shared by open and initData; both must use it for the id to reach the
         * request.
         */
        private const val EXTRA_KEY_ID = "EXTRA_KEY_ID"
        fun open(activity: Activity, orderId: String) {
            val intent = Intent(activity, TodayOrderDetailsActivity::class.java)
            intent.putExtra(EXTRA_KEY_ID, orderId)
            activity.startActivity(intent)
        }
    }

    private val orderGoodsAdapter: BaseQuickAdapter<OrderGoodsListEntity, BaseViewHolder> =
            object : BaseQuickAdapter<OrderGoodsListEntity, BaseViewHolder>(R.layout.item_order_details) {
                override fun convert(holder: BaseViewHolder, item: OrderGoodsListEntity) {
                    // The row text joins the name, a tab and the count: a goods_name of Rice with
                    // goods_num 2 gives Rice, a tab, then x2. The price follows a yuan sign.
                    holder.setText(R.id.tvOrderGoodsNameNum, StringBuilder(item.goods_name).append("\t").append("x").append(item.goods_num))
                            .setText(R.id.tvOrderGoodsPrice, StringBuilder("￥").append(item.final_price))
                }
            }

    override fun viewModel(): TodayViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(TodayViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_today_order_details
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(true, R.color.colorWhite, findViewById(R.id.flOrderDetailsBar))
    }

    override fun initView() {

        findViewById<ImageView>(R.id.ivOrderDetailsBack).setOnClickListener { finish() }

        val rvOrderDetailsBody = findViewById<RecyclerView>(R.id.rvOrderDetailsBody)
        rvOrderDetailsBody.adapter = orderGoodsAdapter
    }

    override fun initData() {
        intent?.let {
            // If the activity was started without the id extra, no request is made and the screen
            // stays empty.
            it.getStringExtra(EXTRA_KEY_ID)?.let { id ->
                viewModel.orderDetailsToday(id)
            }
        }
    }

    override fun initViewMode() {
        viewModel.orderTodayDetailsLiveData.observe(this, Observer { it ->
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(it.statusTip)
            }
            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                // A success with no body or a null data field is ignored without any message.
                val response: OrderTodayDetailsResponse = it.httpData ?: return@Observer
                response.data?.let {
                    fillData(it)
                }
            }
        })
    }

    private fun fillData(orderDetails: OrderTodayDetailsEntity) {
        // createtime is multiplied by 1000 to turn seconds into the milliseconds that
        // millis2String takes, then shown as date, hour and minute.
        findViewById<TextView>(R.id.tvOrderDetailsTime).text = TimeUtils.millis2String(orderDetails.createtime * 1000, "yyyy-MM-dd HH:mm")
        findViewById<TextView>(R.id.tvOrderDetailsAddressStart).text = orderDetails.start_address
        findViewById<TextView>(R.id.tvOrderDetailsAddressEnd).text = orderDetails.end_address
        findViewById<TextView>(R.id.tvOrderDetailsRemarks).text = orderDetails.user_note
        findViewById<TextView>(R.id.tvOrderDetailsSn).text = orderDetails.order_sn
        findViewById<TextView>(R.id.tvOrderDetailsActualPrice).text = StringBuilder("￥").append(orderDetails.order_amount)

        // setList replaces the goods rows, so a repeated delivery of the result does not duplicate
        // them.
        orderGoodsAdapter.setList(orderDetails.order_goods)
    }
}
