/*
 * Shows a riding navigation screen built on the AMap navigation SDK. onCreate gets the shared
 * AMapNavi instance and registers this activity as its listener. It also makes the activity the
 * navigation view's listener, styles the view and starts GPS. After that, control runs through SDK
 * callbacks: when the engine reports it is initialised, a ride route between two fixed coordinates
 * is requested. When that route calculation succeeds, GPS navigation starts. The view's lifecycle
 * calls are forwarded from the matching activity callbacks, and onDestroy stops navigation and
 * releases the engine; most other listener methods have empty bodies.
 */
package com.prinolia.jcps.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.prinolia.jcps.R
import kotlinx.android.synthetic.main.activity_route2.*

/*
 * 自定义导航页面
 */
class RouteActivity : AppCompatActivity(), AMapNaviListener, AMapNaviViewListener {

    // Nullable because it is only assigned in onCreate; every use goes through a safe call, so any
    // call made before onCreate is skipped.
    protected var mAMapNavi: AMapNavi? = null

    companion object {
        /**
         * Starts this screen with an explicit intent that carries no extras; the route endpoints
         * come from onInitNaviSuccess instead.
         */
        fun open(activity: Activity) {
            val intent = Intent(activity, RouteActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route2)

        //初始化
        mAMapNavi = AMapNavi.getInstance(applicationContext)
        // Registering here, before startGPS and any route request, makes sure the initialisation
        // and route-calculation callbacks below reach this activity.
        mAMapNavi?.addAMapNaviListener(this)
        // Hands the saved state to the navigation view, which gets its lifecycle calls from the
        // hosting activity; onResume, onPause and onDestroy forward the rest.
        mAMapNaviView.onCreate(savedInstanceState)
        mAMapNaviView.setAMapNaviViewListener(this)

        // The current options object is read, edited and then assigned back to the view, so the
        // changes are applied together.
        val viewOptions = mAMapNaviView.viewOptions
        viewOptions.carBitmap =
            BitmapFactory.decodeResource(resources, R.mipmap.ic_app_position) //设置车标样式
        viewOptions.endPointBitmap =
            BitmapFactory.decodeResource(resources, R.mipmap.ic_app_loca_1) //设置终点样式
        viewOptions.isSettingMenuEnabled = true //设置是否显示导航设置菜单
        viewOptions.isTrafficLine = false //是否显示路况
        viewOptions.isLayoutVisible = false //设置导航界面UI是否显示
        viewOptions.isAutoDisplayOverview = true
        mAMapNaviView.viewOptions = viewOptions

        mAMapNavi?.setUseInnerVoice(true, true)
        mAMapNavi?.startGPS()

    }

    override fun onResume() {
        super.onResume()
        mAMapNaviView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mAMapNaviView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAMapNaviView.onDestroy()
        // Navigation is stopped before the engine instance obtained in onCreate is destroyed.
        mAMapNavi?.stopNavi()
        mAMapNavi?.destroy()
    }

    override fun onInitNaviFailure() {}

    // Runs once the engine reports it is ready, and only then is a route requested, using fixed
    // start and end coordinates.
    override fun onInitNaviSuccess() {
        val start = NaviLatLng(39.993308, 116.473199)
        val end = NaviLatLng(39.917834, 116.397036)
        mAMapNavi?.calculateRideRoute(start, end)
    }

    override fun onStartNavi(p0: Int) {}

    override fun onTrafficStatusUpdate() {}

    override fun onLocationChange(p0: AMapNaviLocation?) {}

    override fun onGetNavigationText(p0: Int, p1: String?) {}

    override fun onGetNavigationText(p0: String?) {}

    override fun onEndEmulatorNavi() {}

    override fun onArriveDestination() {}

    // Receives the result of the ride route requested in onInitNaviSuccess; the result is not
    // inspected, and real GPS guidance (not emulated) starts on the route just calculated.
    override fun onCalculateRouteSuccess(p0: AMapCalcRouteResult?) {
        mAMapNavi?.startNavi(NaviType.GPS)
    }

    override fun onCalculateRouteFailure(p0: AMapCalcRouteResult?) {}

    override fun onReCalculateRouteForYaw() {}

    override fun onReCalculateRouteForTrafficJam() {}

    override fun onArrivedWayPoint(p0: Int) {}

    override fun onGpsOpenStatus(p0: Boolean) {}

    override fun onNaviInfoUpdate(p0: NaviInfo?) {}

    override fun updateCameraInfo(p0: Array<out AMapNaviCameraInfo>?) {}

    override fun updateIntervalCameraInfo(
        p0: AMapNaviCameraInfo?,
        p1: AMapNaviCameraInfo?,
        p2: Int
    ) {}

    override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo>?) {}

    override fun showCross(p0: AMapNaviCross?) {}

    override fun hideCross() {}

    override fun showModeCross(p0: AMapModelCross?) {}

    override fun hideModeCross() {}

    override fun showLaneInfo(p0: Array<out AMapLaneInfo>?, p1: ByteArray?, p2: ByteArray?) {}

    override fun showLaneInfo(p0: AMapLaneInfo?) {}

    override fun hideLaneInfo() {}

    override fun onCalculateRouteSuccess(p0: IntArray?) {}

    override fun notifyParallelRoad(p0: Int) {}

    override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?) {}

    override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo>?) {}

    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {}

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {}

    override fun onPlayRing(p0: Int) {}

    override fun onCalculateRouteFailure(p0: Int) {}

    override fun onNaviRouteNotify(p0: AMapNaviRouteNotifyData?) {}

    override fun onGpsSignalWeak(p0: Boolean) {}

    override fun onNaviSetting() {}

    override fun onNaviMapMode(p0: Int) {}

    override fun onNaviCancel() {}

    override fun onNaviTurnClick() {}

    override fun onNextRoadClick() {}

    override fun onScanViewButtonClick() {}

    override fun onLockMap(p0: Boolean) {}

    override fun onNaviViewLoaded() {}

    override fun onMapTypeChanged(p0: Int) {}

    override fun onNaviViewShowMode(p0: Int) {}

    override fun onNaviBackClick(): Boolean {
//        返回true可拦截页面返回和系统手势事件，需要自行实现
        return false
    }

}
