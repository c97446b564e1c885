/*
 * Shows the courier's pick-up order list and offers two actions per row: calling the customer, or
 * confirming pick-up by scanning a code. A pull-to-refresh asks the activity-scoped MainViewModel
 * to reload the tab data and the pick-up list, and the orderPickupLiveData observer ends the
 * refresh and fills the adapter. Confirming stores the row's order id and opens the scanner, and
 * onActivityResult then sends that id with the scanned text to orderWithdrawal.
 */
package com.prinolia.jcps.ui.main

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.ViewModeFragment
import com.prinolia.jcps.entity.OrderListEntity
import com.prinolia.jcps.mode.vm.MainViewModel
import com.welvivo.network.HttpServiceStatus
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yxing.ScanCodeActivity
import com.yxing.ScanCodeConfig

class MainPickupFragment : ViewModeFragment<MainViewModel>() {

    companion object {
        fun newInstance() = MainPickupFragment()
    }

    /**
     * The provider is keyed on the activity, so this fragment shares one MainViewModel instance
     * with any other fragment of the same activity that obtains it the same way.
     */
    override fun viewModel(): MainViewModel =
        ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE))[MainViewModel::class.java]

    override fun getLayoutResId(): Int = R.layout.fragment_main

    /**
     * Order id of the row whose confirm button was tapped last, carried from the scanner launch to
     * onActivityResult. It lives only in this field, so if it is null when the result arrives, no
     * withdrawal is sent.
     */
    private var orderListId: String? = null

    private val pickupAdapter = object : BaseQuickAdapter<OrderListEntity, BaseViewHolder>(R.layout.item_order_pickup) {
        init {
            addChildClickViewIds(R.id.tvPickupContactClient, R.id.tvPickupConfirmOrder)
        }

        // createtime is multiplied by 1000 before formatting, so it is read as seconds: 90 becomes
        // 90000 ms and is shown as hours and minutes. The same distance value fills both range
        // fields.
        override fun convert(holder: BaseViewHolder, item: OrderListEntity) {
            holder.setText(R.id.tvPickupOrderNo, "#${item.order_no}")
                .setText(R.id.tvPickupAddressTake, item.start_address)
                .setText(R.id.tvPickupAddressCollect, item.end_address)
                .setText(R.id.tvPickupRangeStart, "${item.distance}m")
                .setText(R.id.tvPickupRangeCollect, "${item.distance}m")
                .setText(R.id.tvPickupPrice, "在线支付${item.order_amount}元")
                .setText(R.id.tvPickupTime, "顾客下单时间${TimeUtils.millis2String(item.createtime * 1000, "HH:mm")}")
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvMainBody).adapter = pickupAdapter

        pickupAdapter.setOnItemChildClickListener { _, view, pos ->
            val item = pickupAdapter.getItem(pos)
            if (view.id == R.id.tvPickupConfirmOrder) {
                orderListId = item.id.toString()

                ScanCodeConfig.create(requireActivity(), this@MainPickupFragment)
                    .setStyle(1002)
                    .setPlayAudio(false)
                    .buidler().start(ScanCodeActivity::class.java)

            } else if (view.id == R.id.tvPickupContactClient) {
                viewModel.callPhone(item.mobile)
            }
        }
        requireView().findViewById<MaterialHeader>(R.id.smartRefreshHeader).setColorSchemeResources(R.color.colorMain)
        // Each refresh fires two requests, but only the pick-up result closes the spinner, through
        // the observer in initViewMode.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            viewModel.orderListTab()
            viewModel.orderListPickUp()
        }
    }

    override fun initData() {
        // autoRefresh triggers the listener registered in initView, so the first load takes the
        // same path as a manual pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    override fun initViewMode() {
        viewModel.orderPickupLiveData.observe(viewLifecycleOwner, { t ->
            if (t.statusCode == HttpServiceStatus.Status.FAILURE) {
                // Passing false ends the refresh as failed, and the list keeps its old rows.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                toast(t.statusTip)
            }

            if (t.statusCode == HttpServiceStatus.Status.SUCCESS) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                // A success with null data ends the refresh but leaves the list unchanged.
                // Otherwise setList replaces every row.
                t.httpData?.data?.let { pickupAdapter.setList(it) }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan sends nothing, and orderListId keeps its value until the next confirm
        // tap overwrites it.
        if (resultCode == Activity.RESULT_OK) {
            // Only the scanner's request with non-null data is handled. A result without a code
            // extra is dropped.
            if (requestCode == ScanCodeConfig.QUESTCODE && data != null) {
                //返回的二维码信息
                val result = data.extras?.getString(ScanCodeConfig.CODE_KEY) ?: return
                orderListId?.let { viewModel.orderWithdrawal(it, result) }
            }
        }
    }

}
