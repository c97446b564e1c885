/*
 * Shows the orders that are open for taking and lets the courier accept one. Rows come from
 * messages on HttpWebSocketUtils' socketLiveData, and only code 200 messages with the
 * send-order-list action replace the adapter contents. Tapping a row's receive button passes its
 * id to MainViewModel.orderReceiving, while a pull only asks orderListTask for a new list.
 */
package com.prinolia.jcps.ui.main

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.ViewModeFragment
import com.prinolia.jcps.entity.OrderListEntity
import com.prinolia.jcps.mode.vm.MainViewModel
import com.prinolia.jcps.utils.HttpWebSocketUtils
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MainTaskFragment : ViewModeFragment<MainViewModel>() {

    companion object {
        fun newInstance() = MainTaskFragment()
    }

    override fun viewModel(): MainViewModel =
        ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE))[MainViewModel::class.java]

    override fun getLayoutResId(): Int = R.layout.fragment_main

    private val taskAdapter = object : BaseQuickAdapter<OrderListEntity, BaseViewHolder>(R.layout.item_order_task) {
        init {
            addChildClickViewIds(R.id.tvTaskReceiveOrder)
        }

        override fun convert(holder: BaseViewHolder, item: OrderListEntity) {
            holder.setText(R.id.tvTaskOrderNo, "#${item.order_no}")
                .setText(R.id.tvTaskAddressTake, item.start_address)
                .setText(R.id.tvTaskAddressCollect, item.end_address)
                .setText(R.id.tvTaskRangeCollect, "${item.distance}m")
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvMainBody).adapter = taskAdapter
        taskAdapter.setOnItemChildClickListener { _, view, pos ->
            val item = taskAdapter.getItem(pos)
            if (view.id == R.id.tvTaskReceiveOrder) {
                // The numeric id is sent in its string form.
                viewModel.orderReceiving(item.id.toString())
            }
        }
        requireView().findViewById<MaterialHeader>(R.id.smartRefreshHeader).setColorSchemeResources(R.color.colorMain)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            viewModel.orderListTask()
            // The spinner closes right after the request starts, without waiting for any answer,
            // and new rows then arrive only through the socket observer.
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }
    }

    override fun initViewMode() {
        // The task list comes only from websocket pushes.
        HttpWebSocketUtils.instance()
            .socketLiveData.observe(viewLifecycleOwner, { res ->
                if (res.code != 200) return@observe
                // Null or empty actions are dropped before the when, which matches only the
                // send-order-list value, so every other action is ignored.
                if (res.action.isNullOrEmpty()) return@observe
                when (res.action) {
                    MainViewModel.SocketAction.SEND_ORDER_LIST.desc -> {
                        val resList = mutableListOf<OrderListEntity>()
                        // Elements arrive as untyped objects. Each non-null one is written to JSON
                        // and read back as an OrderListEntity, and null elements are skipped.
                        val dataList = res.data as MutableList<*>
                        dataList.forEach { item ->
                            item ?: return@forEach
                            resList.add(GsonUtils.fromJson(GsonUtils.toJson(item), OrderListEntity::class.java))
                        }
                        // The whole list is replaced, so a push with an empty list clears every
                        // row.
                        taskAdapter.setList(resList)
                    }
                }
            })
    }

}
