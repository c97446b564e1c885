/*
 * Shows settlement records in a list that refreshes on pull and loads more on scroll. Both
 * gestures call the shared view model's cashLog. Its result arrives on settleDataLiveData, which
 * ends the gesture and either replaces or appends rows according to the response's loadMore flag.
 * Opening the screen fires autoRefresh, which runs the refresh listener set in initView. Tapping
 * the status of a status 3 record shows that record's note in a popup.
 */
package com.prinolia.jcps.ui.mine

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.entity.SettleEntity
import com.prinolia.jcps.mode.vm.MineViewModel
import com.prinolia.jcps.popup.ConfirmCancelPopup
import com.welvivo.network.HttpServiceStatus
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SettleRecordActivity : ViewModeActivity<MineViewModel>() {

    override fun viewModel(): MineViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE))[MineViewModel::class.java]
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(true, R.color.colorWhite, findViewById<FrameLayout>(R.id.flSettleRecordBar))
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivSettleRecordBack)
            .setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rvSettleRecordBody).adapter = settleRecordAdapter
        // Only tvSettleRecordStatus is registered as a clickable child in the adapter's init
        // block, so this listener fires for that view alone, and position indexes the adapter's
        // current list.
        settleRecordAdapter.setOnItemChildClickListener { _, view, position ->
            val settleEntity = settleRecordAdapter.getItem(position)
            when (view.id) {
                R.id.tvSettleRecordStatus -> {
                    // Only records with status exactly 3 show the note; records with an
                    // unrecognized status display the same label and color but ignore the tap.
                    if (settleEntity.status == 3) {
                        confirmCancelPopup
                            .setMessage("退回原因：${settleEntity.note}")
                            .setAction(ConfirmCancelPopup.Action.CONFIRM_SETTLE)
                            .setAny(null)
                            .showPopupWindow()
                    }
                }
            }
        }
        findViewById<MaterialHeader>(R.id.smartRefreshHeader)
                .setColorSchemeResources(R.color.colorMain)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).apply {
            // Refresh calls cashLog with no argument, and load-more passes true.
            setOnRefreshListener { viewModel.cashLog() }
            setOnLoadMoreListener { viewModel.cashLog(true) }
        }
    }

    override fun initData() {
        // Triggers the refresh listener registered in initView, so the first page is requested
        // through the same path as a manual pull.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    override fun initViewMode() {
        viewModel.settleDataLiveData.observe(this, Observer {
            // Both the refresh and load-more indicators are finished on every result because the
            // result does not say which gesture started the request; false marks the attempt as
            // failed.
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                toast(it.statusTip)
            }
            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                // A null httpData leaves the list as it is. With loadMore false the whole list is
                // replaced, so a refresh after several pages keeps only the new page.
                it.httpData?.let { settleResponse ->
                    if (settleResponse.loadMore) settleRecordAdapter.addData(settleResponse.data)
                    else settleRecordAdapter.setList(settleResponse.data)
                }
            }
        })
    }

    /**
     * Built on first use; the callbacks can refer to confirmCancelPopup itself because they run
     * only after the lazy value exists.
     */
    internal val confirmCancelPopup: ConfirmCancelPopup by lazy {
        ConfirmCancelPopup(this,
                { _, action ->
                    confirmCancelPopup.dismiss()
                    when(action) {
                        ConfirmCancelPopup.Action.CONFIRM_SETTLE -> {

                        }
                        else -> {}
                    }
                },
                { _, _ ->
                    confirmCancelPopup.dismiss()
                })
    }

    override fun getLayoutResId(): Int = R.layout.activity_settle_record

    private val settleRecordAdapter = object : BaseQuickAdapter<SettleEntity, BaseViewHolder>(R.layout.item_settle_record) {
        init {
            addChildClickViewIds(R.id.tvSettleRecordStatus)
        }

        override fun convert(holder: BaseViewHolder, item: SettleEntity) {
            // createtime is multiplied by 1000, which treats the stored value as seconds since the
            // epoch, and is formatted as year-month-day.
            holder.setText(R.id.tvSettleRecordDate, TimeUtils.millis2String(item.createtime * 1000, "yyyy-MM-dd"))
                    .setText(R.id.tvSettleRecordPrice, item.price)
                    .setText(R.id.tvSettleRecordStatus, when (item.status) {
                        1 -> "待处理"
                        3 -> "审核退回"
                        2 -> "已结算"
                        else -> "审核退回"
                    })
                    .setTextColorRes(R.id.tvSettleRecordStatus, when (item.status) {
                        1 -> R.color.FF_0000FF
                        3 -> R.color.FF_FF0000
                        2 -> R.color.FF_008000
                        else -> R.color.FF_FF0000
                    })
        }

    }

    companion object {

        fun open(activity : Activity) {
            activity.startActivity(Intent(activity, SettleRecordActivity::class.java))
        }
    }
}
