/*
 * Base activity for AMap navigation screens that holds one view model and implements both
 * navigation listener interfaces with empty bodies. In doBeforeInit, after the superclass step, it
 * stores the result of the abstract viewModel() factory and then runs the initViewMode hook, so
 * the property is set before that hook. Subclasses can build the instance with createViewModel and
 * override only the callbacks they need.
 */
package com.prinolia.jcps.base

import androidx.lifecycle.ViewModelProvider
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviViewListener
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
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.mode.BaseViewModel

abstract class ViewModeAMapActivity<ViewModel : BaseViewModel> : BaseAbstractActivity(), AMapNaviListener, AMapNaviViewListener {
    /**
     * Reading this before doBeforeInit has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ViewModel
    abstract fun viewModel(): ViewModel

    override fun doBeforeInit() {
        super.doBeforeInit()
        // This is assigned before initViewMode so that the hook can already use it.
        viewModel = viewModel()
        initViewMode()
    }

    /**
     * The function is inline and VM is reified so that VM::class.java is known at the call site.
     * The instance comes from this activity's ViewModelStore through an application-backed
     * factory, so repeated calls for one class return the stored instance while that store lives.
     */
    inline fun <reified VM : BaseViewModel> createViewModel(): VM {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE),
        )[VM::class.java]
    }

    open fun initViewMode(){}

    /**
     * ### AMapNaviListener 相关
     */
    override fun onTrafficStatusUpdate() {}

    /**
     * Each listener callback from here on is an empty default, so subclasses override only the
     * events they handle.
     */
    override fun onLocationChange(p0: AMapNaviLocation?) {}

    override fun onGetNavigationText(p0: String?) {}

    /**
     * This overload also receives an Int, and each overload of the text callback must be
     * overridden separately.
     */
    override fun onGetNavigationText(p0: Int, p1: String?) {}

    override fun onEndEmulatorNavi() {}

    override fun onArriveDestination() {}

    override fun onGpsOpenStatus(p0: Boolean) {}

    override fun onInitNaviFailure(){}

    override fun onInitNaviSuccess(){}

    override fun onStartNavi(p0: Int){}

    override fun showCross(p0: AMapNaviCross?){}

    override fun hideCross(){}

    override fun showModeCross(p0: AMapModelCross?) {}

    override fun hideModeCross() {}

    override fun showLaneInfo(p0: AMapLaneInfo?){}

    /**
     * This is the array form of lane info with two byte arrays, and it is separate from the
     * single-object overload above.
     */
    override fun showLaneInfo(p0: Array<out AMapLaneInfo>?, p1: ByteArray?, p2: ByteArray?) {}

    override fun hideLaneInfo() {}

    override fun onCalculateRouteFailure(p0: Int) {}

    override fun onReCalculateRouteForYaw() {}

    override fun onReCalculateRouteForTrafficJam() {}

    override fun onArrivedWayPoint(p0: Int){}

    override fun onGpsSignalWeak(p0: Boolean) {}

    override fun onNaviInfoUpdate(p0: NaviInfo?){}

    override fun updateCameraInfo(p0: Array<out AMapNaviCameraInfo>?){}

    override fun updateIntervalCameraInfo(p0: AMapNaviCameraInfo?, p1: AMapNaviCameraInfo?, p2: Int){}

    override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo>?) {}

    override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?){}

    override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo>?){}

    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {}

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?){}

    override fun onNaviRouteNotify(p0: AMapNaviRouteNotifyData?) {}

    override fun onCalculateRouteSuccess(p0: AMapCalcRouteResult?){}

    override fun onCalculateRouteSuccess(p0: IntArray?){}

    override fun notifyParallelRoad(p0: Int) {}

    /**
     * This takes a result object and is a separate override from the Int form of route failure
     * above.
     */
    override fun onCalculateRouteFailure(p0: AMapCalcRouteResult?) {}

    /**
     * ### AMapNaviViewListener 相关
     */

    override fun onNaviTurnClick(){}

    override fun onNextRoadClick(){}

    override fun onLockMap(p0: Boolean){}

    override fun onNaviViewLoaded(){}

    override fun onScanViewButtonClick(){}

    override fun onPlayRing(p0: Int){}

    override fun onNaviCancel(){}

    /**
     * This is the only callback here that returns a value, and its default is false.
     */
    override fun onNaviBackClick(): Boolean { return false }

    override fun onNaviSetting(){}

    override fun onNaviMapMode(p0: Int) {}

    override fun onMapTypeChanged(p0: Int) {}

    override fun onNaviViewShowMode(p0: Int) {}

}
