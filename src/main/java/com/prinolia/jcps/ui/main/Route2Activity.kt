/*
 * Shows one delivery order on a navigation map and guides the courier from opening the order to
 * confirming its delivery. initData sends the intent's order id to the view model. The details
 * observer then calls fillData, which plans a ride route and fills both bottom sheets. The
 * navigator's callbacks switch between a navigating layout and an order-details layout. Confirming
 * delivery runs a chain: a camera photo goes to onActivityResult, then uploadImage, then the
 * photoLiveData observer, then orderService, and finally the baseServiceLiveData observer. One
 * shared popup, given an action and a payload before each show, decides which branch its confirm
 * button takes.
 */
package com.prinolia.jcps.ui.main

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.amap.api.navi.AMapNavi
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.NaviLatLng
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeAMapActivity
import com.prinolia.jcps.entity.OrderDetailsEntity
import com.prinolia.jcps.mode.vm.RouteViewModel
import com.prinolia.jcps.popup.ConfirmCancelPopup
import com.prinolia.jcps.ui.LoadingDialog
import com.welvivo.network.HttpServiceStatus
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_route2.*

import java.io.File
import java.io.FileOutputStream

/**
 * Acts as its own navigation listener and navigation-view listener, and
 * initView(savedInstanceState) registers it as both. The view model delivers order details, photo
 * upload results and delivery results through LiveData.
 */
class Route2Activity : ViewModeAMapActivity<RouteViewModel>() {

    /**
     * Set by openPhoto to the file the camera is asked to write into.
     */
    private var photoFile: File? = null

    /**
     * Both stay null until initView() binds them, so the animate helpers do nothing before that.
     */
    private var detailsBottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null
    private var addressBottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null

    /**
     * Obtained in initView(savedInstanceState) and stopped and destroyed in onDestroy.
     */
    internal var mAMapNavi: AMapNavi? = null
    /**
     * One popup serves every confirmation on this screen. Callers set the message, action and
     * payload before showing it, and the confirm callback branches on the action and receives the
     * payload as any. Both callbacks dismiss the popup first. It is built lazily, on first use.
     */
    private val confirmCancelPopup: ConfirmCancelPopup by lazy {
        ConfirmCancelPopup(this, { any, action ->
            confirmCancelPopup.dismiss()
            when (action) {
                // Leaving navigation stops guidance and voice, returns to the show mode that
                // onArriveDestination also uses, unlocks the car marker and restores the
                // order-details layout. This undoes each step of onStartNavi.
                ConfirmCancelPopup.Action.CONFIRM_NAVIGATION -> {
                    mAMapNavi?.stopNavi()
                    mAMapNavi?.stopSpeak()
                    mAMapNaviView.setShowMode(2)
                    mAMapNaviView.viewOptions = mAMapNaviView.viewOptions.apply {
                        isAutoLockCar = false
                    }
                    animateInNavigationBar()
                    animateOutBottomAddress()
                    animateInBottomDetails()
                }
                // Confirming delivery starts the proof-photo step. The picture comes back to
                // onActivityResult under request code 100.
                ConfirmCancelPopup.Action.CONFIRM_GIVE -> {
                    // 送达
                    RxPermissions(this).request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ).subscribe { granted ->
                        // The camera opens only once every permission is granted. No EXTRA_OUTPUT
                        // is passed, so the camera returns only a small thumbnail in the "data"
                        // extra, which onActivityResult reads.
                        if (granted) {
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // Request code 100 is the only code that onActivityResult acts on.
                            startActivityForResult(intent, 100)
                        }
                    }
                }
                // Here the payload is the customer's mobile number, set by the contact buttons.
                // ACTION_DIAL only fills in the dialer, so no call permission is requested.
                ConfirmCancelPopup.Action.CONFIRM_CALL -> {
                    // 联系客户
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:$any")
                    intent.data = data
                    startActivity(intent)
                }
                else -> {
                }
            }
        }, { _, _ ->
            confirmCancelPopup.dismiss()
        })
    }

    /**
     * Uses the application-wide AndroidViewModelFactory. The provider keys the instance to this
     * activity, so it survives configuration changes.
     */
    override fun viewModel(): RouteViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(RouteViewModel::class.java)
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(false, R.color.white, flRouteBar)
    }

    /**
     * Binds the navigator and the map view: registers this activity as their listener, forwards
     * the saved state to the view's lifecycle, and sets the marker bitmaps and display options.
     * Assigning viewOptions back after changing it hands the new options to the view.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mAMapNavi = AMapNavi.getInstance(applicationContext)?.apply {
            addAMapNaviListener(this@Route2Activity)
        }
        mAMapNaviView.onCreate(savedInstanceState)
        mAMapNaviView.setAMapNaviViewListener(this)
        mAMapNaviView.viewOptions = mAMapNaviView.viewOptions.apply {
            carBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_app_position)
            endPointBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_app_loca_1)
            setAfterRouteAutoGray(true)//设置导航路线走过之后变为灰色
            isTrafficLine = false//设置导航路况线是否绘制
            isAutoDisplayOverview = true//设置是否自动全览模式显示
            isAutoNaviViewNightMode = true//设置导航是否自动黑夜与白天模式切换
            isScreenAlwaysBright = true//设置导航屏幕一直亮屏
            // Hides the view's built-in navigation layout, leaving only this activity's own bar
            // and sheets.
            isLayoutVisible = false
        }
    }

    /**
     * Binds both bottom sheets and the click handlers. The address sheet is hidden at once because
     * it belongs only to the navigating layout.
     */
    override fun initView() {
        detailsBottomSheetBehavior = BottomSheetBehavior.from(nsvBottomDetailsScroll)
        addressBottomSheetBehavior = BottomSheetBehavior.from(nsvBottomAddressScroll)
        animateOutBottomAddress()

        detailsBottomSheetBehavior?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // When the sheet is more than half open, the arrow points down to show it can
                // collapse; otherwise it points up.
                if (slideOffset > .5f) {
                    ivBottomDetailsDirection.setImageResource(R.mipmap.ic_app_down)
                } else {
                    ivBottomDetailsDirection.setImageResource(R.mipmap.ic_app_top)
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })

        ivRouteBack.setOnClickListener {
            onBackPressed()
        }

        tvRouteNavigation.setOnClickListener {
            // Uses the route calculated in fillData. On success the navigator calls onStartNavi,
            // which swaps the layout.
            mAMapNavi?.startNavi(NaviType.GPS)
        }

        llBottomDetailsContactClient.setOnClickListener {
            // Does nothing until order details have loaded successfully. The second contact button
            // below behaves the same way.
            viewModel.orderDetailsDataLiveData.value?.httpData?.data?.let {
                confirmCancelPopup.setMessage("联系电话：" + it.mobile)
                    .setAction(ConfirmCancelPopup.Action.CONFIRM_CALL)
                    .setAny(it.mobile)
                    .showPopupWindow()
            }
        }

        ivBottomAddressContactClient.setOnClickListener {
            viewModel.orderDetailsDataLiveData.value?.httpData?.data?.let {
                confirmCancelPopup.setMessage("联系电话：" + it.mobile)
                    .setAction(ConfirmCancelPopup.Action.CONFIRM_CALL)
                    .setAny(it.mobile)
                    .showPopupWindow()
            }
        }

        tvBottomDetailsConfirmService.setOnClickListener {
            // The order id is passed as the payload, but the later upload step reads the id from
            // the LiveData again.
            viewModel.orderDetailsDataLiveData.value?.httpData?.data?.let {
                confirmCancelPopup.setMessage("确认已经送达客户手中或指定配送地点？")
                    .setAction(ConfirmCancelPopup.Action.CONFIRM_GIVE)
                    .setAny(it.id)
                    .showPopupWindow()
            }
        }
    }

    override fun initData() {
        // An id of 0, which is also the default when the extra is missing, sends no request. The
        // safe call only guards against a null intent.
        intent?.getIntExtra(EXTRA_KEY_ID, 0)?.let {
            if (it != 0) {
                viewModel.orderDetails(it.toString())
            }
        }
    }

    override fun initViewMode() {
        // Statuses other than FAILURE and SUCCESS are ignored. SUCCESS without data also leaves
        // the screen unfilled.
        viewModel.orderDetailsDataLiveData.observe(this, Observer {
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) toast(it.statusTip)
            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                it.httpData?.data?.let { item ->
                    fillData(item)
                }
            }
        })

        // This is the result of orderService, the last delivery step. The success popup gets a
        // null action, so its confirm button only dismisses it.
        viewModel.baseServiceLiveData.observe(this, Observer {
            if (it.statusCode == HttpServiceStatus.Status.FAILURE)
                toast(it.statusTip)
            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                confirmCancelPopup.setMessage("辛苦了，已经成功送达")
                    .setAction(null)
                    .setAny(null)
                    .showPopupWindow()
            }
        })

        // Middle step of delivery: START shows the loading dialog, SUCCESS sends the uploaded
        // image's url with the current order id to orderService, and FAILURE hides the dialog and
        // shows a toast. If the order details are gone, a successful upload goes no further.
        viewModel.photoLiveData.observe(this, Observer {
            if (it.statusCode == HttpServiceStatus.Status.START) LoadingDialog.show(this)
            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                LoadingDialog.dismiss()
                it.httpData?.data?.let { item ->
                    viewModel.orderDetailsDataLiveData.value?.httpData?.data?.let { order ->
                        viewModel.orderService(order.id.toString(), item.url)
                    }
                }
            }
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                LoadingDialog.dismiss()
                toast(it.statusTip)
            }
        })
    }

    /**
     * Plans a ride route with only an end point, the order's end_lat and end_lng, and copies the
     * order's fields into both sheets. It is called again each time a successful details result
     * arrives.
     */
    private fun fillData(orderDetails: OrderDetailsEntity) {
        mAMapNavi?.apply {
            calculateRideRoute(NaviLatLng(orderDetails.end_lat.toDouble(),orderDetails.end_lng.toDouble()))
        }

        "${orderDetails.distance}m".apply {
            tvRouteDistance.text = "${orderDetails.distance}m"
            tvBottomDetailsPayType.text =
                if (orderDetails.pay_name.isNullOrEmpty()) "在线支付" else orderDetails.pay_name
            tvBottomDetailsPrice.text = "￥${orderDetails.price}"
            tvBottomDetailsAddressStart.text = orderDetails.start_address
            tvBottomDetailsAddressEnd.text = orderDetails.end_address
            // this is the distance string built above; for example, a distance of 850 gives
            // "850m".
            tvBottomDetailsDistance.text = this
            tvBottomDetailsAmount.text = "在线支付${orderDetails.order_amount}元"
            tvBottomDetailsTime.text =
                "顾客下单时间${TimeUtils.millis2String(orderDetails.createtime * 1000, "HH:mm")}"
            tvBottomDetailsUserNote.text = orderDetails.user_note

            // The address sheet shows the order number with a # in front.
            tvBottomAddressPosition.text = "#${orderDetails.order_no}"
            tvBottomAddressDistance.text = this
            tvBottomAddressStart.text = orderDetails.start_address
            tvBottomAddressEnd.text = orderDetails.end_address
        }
    }

    /**
     * Once the navigator is ready, it turns on built-in voice and starts GPS positioning, so the
     * car marker follows the device.
     */
    override fun onInitNaviSuccess() {
        mAMapNavi?.setUseInnerVoice(true, true)
        mAMapNavi?.startGPS()
    }

    override fun onInitNaviFailure() {
        toast("导航初始化失败")
    }

    override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) {

    }

    /**
     * result may be null, in which case the toast text ends with "null".
     */
    override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {
        toast("路线规划失败:" + result?.errorDescription)
    }

    /**
     * Navigating layout: show mode 1, the car locked in place, the top bar slid away, the details
     * sheet hidden and the address sheet raised. The CONFIRM_NAVIGATION branch reverses each of
     * these steps.
     */
    override fun onStartNavi(type: Int) {
        mAMapNaviView.setShowMode(1)
        mAMapNaviView.viewOptions = mAMapNaviView.viewOptions.apply {
            isAutoLockCar = true
        }
        animateOutNavigationBar()
        animateOutBottomDetails()
        animateInBottomAddress()
    }

    /**
     * On arrival the layout returns to the order-details state, so the courier can confirm
     * delivery from the details sheet.
     */
    override fun onArriveDestination() {
        mAMapNaviView.setShowMode(2)
        mAMapNavi?.startNavi(-1)
        animateInBottomDetails()
        animateOutBottomAddress()
        toast("到达目的地")
    }

    override fun onNaviViewShowMode(mode: Int) {

    }

    /**
     * Slides the bar up by its own height and sets it GONE at the end, so it stops taking up
     * layout space. If the animation is cancelled, the bar stays VISIBLE at the offset.
     */
    private fun animateOutNavigationBar() {
        llRouteNavigation.animate()
            .translationY(-llRouteNavigation.height.toFloat())
            .setInterpolator(LinearInterpolator())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    llRouteNavigation.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {

                }
            })
            .start()
    }

    /**
     * The bar must be made VISIBLE first because animateOutNavigationBar left it GONE.
     * setListener(null) clears the GONE listener, which stays attached to the view's animator and
     * would otherwise hide the bar again when this animation ends.
     */
    private fun animateInNavigationBar() {
        llRouteNavigation.visibility = View.VISIBLE
        llRouteNavigation.animate()
            .translationY(0f)
            .setInterpolator(LinearInterpolator())
            .withLayer()
            .setListener(null)
            .start()
    }

    /**
     * Hiding a sheet means a peek height of 0 plus the collapsed state, so nothing of it shows.
     * The true flag animates the peek change.
     */
    private fun animateOutBottomDetails() {
        detailsBottomSheetBehavior?.setPeekHeight(0, true)
        detailsBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun animateInBottomDetails() {
        // A 75 dp peek keeps the top of the sheet visible after the user collapses it.
        detailsBottomSheetBehavior?.setPeekHeight(ConvertUtils.dp2px(75f), true)
        detailsBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun animateOutBottomAddress() {
        addressBottomSheetBehavior?.setPeekHeight(0, true)
        addressBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Measures the sheet's content with no size limit, so the peek height equals its full natural
     * height. For example, content measuring 300 px gives a 300 px peek, and the whole sheet stays
     * visible even when collapsed.
     */
    private fun animateInBottomAddress() {
        val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        nsvBottomAddressScroll.measure(w, h)
        val height = nsvBottomAddressScroll.measuredHeight
        addressBottomSheetBehavior?.setPeekHeight(height, true)
        addressBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onBackPressed() {
        // A naviType of GPS means GPS navigation was started. In that case Back asks whether to
        // leave navigation instead of closing the screen.
        if (mAMapNavi?.naviType == NaviType.GPS) {
            confirmCancelPopup.setMessage("正在导航，是否退出？")
                .setAction(ConfirmCancelPopup.Action.CONFIRM_NAVIGATION)
                .setAny(null)
                .showPopupWindow()
        } else super.onBackPressed()
    }

    /**
     * The map view needs each activity lifecycle call forwarded to it.
     */
    override fun onResume() {
        super.onResume()
        mAMapNaviView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mAMapNaviView.onPause()
    }

    /**
     * Releases the navigator obtained in initView(savedInstanceState) after the map view is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAMapNaviView.onDestroy()
        mAMapNavi?.apply {
            stopNavi()
            destroy()
        }
    }

    /**
     * Creates a .png named by timestamp in filesDir/prinolia, making the folder and the file if
     * they are absent. It then asks the camera to write the full photo there through the URI from
     * getUriForFile.
     */
    private fun openPhoto() {
        //打开系统相机
        val file = File(applicationContext.filesDir.absolutePath + "/prinolia")
        if (!file.exists()) {
            file.mkdirs()
        }
        photoFile = File("${file.path}/${System.currentTimeMillis()}.png")
        photoFile?.apply {
            if (!this.exists()) {
                this.createNewFile()
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this@Route2Activity, this))
            startActivityForResult(intent, 100)
        }
    }

    private fun getUriForFile(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val authority = context.packageName + ".fileprovider"
            FileProvider.getUriForFile(context, authority, file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * Acts only on request code 100 with RESULT_OK; a cancelled camera does nothing. The bitmap is
     * saved to filesDir and its path goes to uploadImage, whose progress reaches the photoLiveData
     * observer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 100) {
            try {
                val bmp = data?.extras?.get("data") as? Bitmap
                // A camera that returns no photo leaves the order undelivered.
                if (bmp == null) {
                    toast("图像保存失败！")
                    return
                }
                // The file name is the current time in milliseconds. PNG is lossless, so the
                // quality argument of 100 has no effect.
                val f = File(applicationContext.filesDir.absolutePath, "${System.currentTimeMillis()}.png")
                // use closes the stream even when writing fails.
                FileOutputStream(f).use { out -> bmp.compress(Bitmap.CompressFormat.PNG, 100, out) }
                viewModel.uploadImage(f.path)
            } catch (e: Exception) {
                // Any failure while creating or writing the file is reported together with the
                // exception message.
                toast("图像保存失败！" + e.message)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_route2
    }

    companion object {
        private const val EXTRA_KEY_ID = "EXTRA_KEY_ID"

        /**
         * Opens the screen for one order. The id must be non-zero, or initData loads nothing.
         */
        fun open(activity: Activity, orderId: Int) {
            val intent = Intent(activity, Route2Activity::class.java)
            intent.putExtra(EXTRA_KEY_ID, orderId)
            activity.startActivity(intent)
        }
    }
}
