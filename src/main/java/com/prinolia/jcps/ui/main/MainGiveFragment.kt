/*
 * Shows the courier's orders awaiting delivery and drives delivery confirmation. A
 * pull-to-refresh, started automatically in initData, asks the activity-scoped MainViewModel for
 * the tab data and the delivery list, and orderGiveLiveData feeds the result into giveAdapter.
 * Confirming a row stores the order id, requests storage and camera permissions and opens the
 * camera. onActivityResult saves the returned bitmap as a PNG and asks the view model to upload
 * it. When photoLiveData reports success, the uploaded URL is sent with the stored id through
 * orderService.
 */
package com.prinolia.jcps.ui.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.ViewModeFragment
import com.prinolia.jcps.entity.OrderListEntity
import com.prinolia.jcps.mode.vm.MainViewModel
import com.prinolia.jcps.popup.ConfirmCancelPopup
import com.prinolia.jcps.ui.LoadingDialog
import com.welvivo.network.HttpServiceStatus
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.FileOutputStream

class MainGiveFragment : ViewModeFragment<MainViewModel>() {

    companion object {

        fun newInstance(): MainGiveFragment {
            return MainGiveFragment()
        }
    }

    /**
     * The provider is scoped to the activity, so every fragment that obtains MainViewModel this
     * way from the same activity shares one instance and its LiveData.
     */
    override fun viewModel() = ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(MainViewModel::class.java)

    private val giveAdapter =
        object : BaseQuickAdapter<OrderListEntity, BaseViewHolder>(R.layout.item_order_give) {

            init {
                // Only these three row views reach the child click listener set in initView; any
                // other view in the row never triggers it.
                addChildClickViewIds(R.id.ivGiveNavigation, R.id.tvGiveContactClient, R.id.tvGiveConfirmService)
            }

            override fun convert(holder: BaseViewHolder, item: OrderListEntity) {
                // For example, order_no 1024 and distance 350 show as "#1024" and "350m", and the
                // user note is shown after a fixed label.
                holder.setText(R.id.tvGiveOrderNo, "#${item.order_no}")
                    .setText(R.id.tvGiveAddressCollect, item.end_address)
                    .setText(R.id.tvGiveRangeCollect, "${item.distance}m")
                    .setText(R.id.tvGiveRemarks, "订单备注：${item.user_note}")

            }
        }

    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.rvMainBody).adapter = giveAdapter
        // Looks up the tapped row by its position, then dispatches on which registered child view
        // was hit.
        giveAdapter.setOnItemChildClickListener { _, view, position ->

            val item = giveAdapter.getItem(position)

            when (view.id) {

                R.id.ivGiveNavigation -> {
                    Route2Activity.open(requireActivity(), item.id)
                }

                R.id.tvGiveConfirmService -> {
                    // The order is not changed here: the id travels through setAny to the popup's
                    // confirm handler, which stores it and starts the photo flow.
                    confirmCancelPopup.setMessage("确认已经送达客户手中或指定配送地点？").setAction(ConfirmCancelPopup.Action.CONFIRM_GIVE).setAny(item.id).showPopupWindow()
                }

                R.id.tvGiveContactClient -> {
                    viewModel.callPhone(item.mobile)
                }
            }
        }

        requireView().findViewById<MaterialHeader>(R.id.smartRefreshHeader).setColorSchemeResources(R.color.colorMain)
        // Each refresh reloads both the tab data and the delivery list, but only the
        // orderGiveLiveData observer closes the refresh indicator.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {

            viewModel.orderListTab()
            viewModel.orderListGive()
        }
    }

    override fun initData() {

        // autoRefresh runs the refresh listener set in initView, so the first load takes the same
        // path as a manual pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    override fun initViewMode() {

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // requireView calls inside run only while a view exists.
        viewModel.orderGiveLiveData.observe(viewLifecycleOwner, {

            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {

                // finishRefresh(false) marks the refresh as failed and leaves the current list on
                // screen.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                toast(it.statusTip)
            }

            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {

                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()

                val body = it.httpData?.data

                // A successful response without data keeps the old list instead of clearing it.
                if (body != null) {

                    giveAdapter.setList(body)
                }
            }
        })

        //上传订单图片
        viewModel.photoLiveData.observe(viewLifecycleOwner, {

            // START opens the loading dialog, and both SUCCESS and FAILURE close it, even when a
            // successful response carries no data.
            if (it.statusCode == HttpServiceStatus.Status.START) {

                LoadingDialog.show(requireContext())
            }

            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {

                LoadingDialog.dismiss()

                val body = it.httpData?.data

                if (body != null) {

                    // The order confirmed in the popup receives the photo URL, whatever the list
                    // shows by now.
                    viewModel.orderService(giveOrderId.toString(), body.url)
                }
            }

            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                LoadingDialog.dismiss()

                toast(it.statusTip)

            }
        })
    }

    private var photoFile: File? = null
    /** Id of the order whose delivery was confirmed; the photo upload result is attached to it. */
    private var giveOrderId: Any? = null

    private val confirmCancelPopup: ConfirmCancelPopup by lazy {

        // Built lazily because requireContext needs the fragment to be attached; the confirm
        // handler keeps the order id set by setAny.
        ConfirmCancelPopup(requireContext(), { any, action ->

            confirmCancelPopup.dismiss()

            //确认服务：申请权限后打开相机拍照
            if (action == ConfirmCancelPopup.Action.CONFIRM_GIVE) {

                giveOrderId = any

                RxPermissions(requireActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).doOnNext { granted ->

                    // The camera opens only once every permission is granted.
                    if (granted) {
                        // No EXTRA_OUTPUT is set, so the camera returns only a small thumbnail in
                        // the "data" extra, which onActivityResult reads.
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // onActivityResult checks for request code 100; a different code would
                        // leave the photo unhandled.
                        startActivityForResult(intent, 100)
                    }

                }.subscribe()
            }
        }, { _, _ ->

            confirmCancelPopup.dismiss()
        })
    }

    private fun openPhoto() {

        //创建图片路径
        val photoPath = requireContext().applicationContext.filesDir.absolutePath + "/prinolia"

        val photoFolder = File(photoPath)

        if (!photoFolder.exists()) {
            photoFolder.mkdirs()
        }

        photoFile = File("${photoFolder.path}/${System.currentTimeMillis()}.png")

        photoFile?.let {
            if (!it.exists()) {
                it.createNewFile()
            }

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            //设置系统相机拍摄照片完成后图片文件的存放地址
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(requireContext(), it))

            startActivityForResult(intent, 100)
        }
    }


    private fun getUriForFile(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        } else Uri.fromFile(file)
    }

    override fun getLayoutResId() = R.layout.fragment_main

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled capture does not return RESULT_OK, so nothing is saved or uploaded and the
        // order stays as it was.
        if (resultCode==Activity.RESULT_OK&&requestCode==100) {
            try {
                // The as? cast yields null instead of throwing when the extra is missing or is not
                // a Bitmap.
                val bitmap = data?.extras?.get("data") as? Bitmap

                // A camera that returns no photo leaves the order undelivered.
                if (bitmap == null) {
                    toast("图像保存失败！")
                    return
                }

                // The file is named by the current time in milliseconds and sits directly in the
                // app's files directory.
                val myFile = File(requireContext().applicationContext.filesDir.absolutePath, "${System.currentTimeMillis()}.png")//创建文件

                // PNG is lossless, so the quality value of 100 has no effect. use closes the
                // stream even when writing fails.
                FileOutputStream(myFile).use { outStream -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream) }

                // The upload's progress and result come back through photoLiveData, whose observer
                // then calls orderService with giveOrderId.
                viewModel.uploadImage(myFile.path)
            } catch (e: java.lang.Exception) {

                // Any exception while writing the file is shown with its message, and no upload is
                // started.
                toast("图像保存失败！${e.message}")
            }
        }
    }
}
