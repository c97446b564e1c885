/*
 * Shows today's orders as a pull-to-refresh, pageable list and opens the details screen when a row
 * is tapped. Both gestures of the SmartRefreshLayout ask TodayViewModel.orderLog for data, and
 * every result comes back through orderTodayListLiveData, which initViewMode observes. That
 * observer stops the indicators, then replaces or extends the adapter's rows according to the
 * response's loadMore flag. initData starts the first load by triggering the refresh gesture in
 * code, so the first page takes the same path as a user's pull.
 */
package com.prinolia.jcps.ui.mine

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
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
import com.prinolia.jcps.entity.OrderTodayListEntity
import com.prinolia.jcps.entity.OrderTodayListResponse
import com.prinolia.jcps.mode.vm.TodayViewModel
import com.welvivo.network.HttpServiceStatus
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class TodayOrderActivity : ViewModeActivity<TodayViewModel>() {

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, TodayOrderActivity::class.java))
        }
    }

    private val orderLogAdapter: BaseQuickAdapter<OrderTodayListEntity, BaseViewHolder> =
            object : BaseQuickAdapter<OrderTodayListEntity, BaseViewHolder>(R.layout.item_order_today) {
                override fun convert(holder: BaseViewHolder, item: OrderTodayListEntity) {
                    // service_time is multiplied by 1000 because millis2String takes milliseconds,
                    // so 1,700,000,000 seconds becomes 1,700,000,000,000 ms before being shown as
                    // HH:mm; the order number and price get fixed prefixes.
                    holder.setText(R.id.tvTodayOrderNo, StringBuilder("订单编号 ").append(item.order_sn))
                            .setText(R.id.tvTodayAddressStart, item.start_address)
                            .setText(R.id.tvTodayAddressEnd, item.end_address)
                            .setText(R.id.tvTodayPrice, StringBuilder("￥").append(item.price))
                            .setText(R.id.tvTodayTime, TimeUtils.millis2String(item.service_time * 1000, "HH:mm"))
                }
            }

    override fun viewModel(): TodayViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(TodayViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_today_order
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(true, R.color.colorWhite, findViewById(R.id.flTodayOrderBar))
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivTodayOrderBack).setOnClickListener { finish() }

        val rvTodayOrderBody = findViewById<RecyclerView>(R.id.rvTodayOrderBody)
        rvTodayOrderBody.adapter = orderLogAdapter

        orderLogAdapter.setOnItemClickListener { _, _, position ->
            val orderTodayListEntity = orderLogAdapter.getItem(position)
            // The tapped row's numeric id is sent as a string, which is the form
            // TodayOrderDetailsActivity.open puts into its intent.
            TodayOrderDetailsActivity.open(this@TodayOrderActivity, orderTodayListEntity.id.toString())
        }

        findViewById<MaterialHeader>(R.id.smartRefreshHeader).setColorSchemeResources(R.color.colorMain)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            viewModel.orderLog()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            viewModel.orderLog(true)
        }
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    override fun initViewMode() {
        viewModel.orderTodayListLiveData.observe(this, Observer { it ->
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                // Both indicators are closed as failed, because one LiveData serves both refresh
                // and load-more and the observer cannot tell which one was running.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                toast(it.statusTip)
            }
            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                // The indicators are stopped before this null check, so a success without a body
                // still ends the spinner but leaves the rows unchanged.
                val response: OrderTodayListResponse = it.httpData ?: return@Observer
                // The flag in the response, not which listener fired, decides between appending a
                // page and replacing the whole list.
                if (response.loadMore) {
                    orderLogAdapter.addData(response.data)
                } else {
                    orderLogAdapter.setList(response.data)
                }
            }
        })
    }
}
