// Stand-in for the AMap navigation SDK (not served here): a navigation engine that plans no real
// route. It reports, on the main thread as the engine does, that init succeeded, that each asked
// ride route was planned, and that navigation started; it keeps the navigation type.
package com.amap.api.navi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.NaviLatLng

class AMapNavi private constructor() {

    companion object {
        private var instance: AMapNavi? = null

        @JvmStatic
        fun getInstance(context: Context): AMapNavi = instance ?: AMapNavi().also { instance = it }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<AMapNaviListener>()
    private var gpsStarted = false
    private var innerVoice = false
    private var speaking = false

    /** -1 while no navigation runs. */
    var naviType = -1
        private set

    fun addAMapNaviListener(listener: AMapNaviListener) {
        listeners.add(listener)
        handler.post { if (listener in listeners) listener.onInitNaviSuccess() }
    }

    fun setUseInnerVoice(useInnerVoice: Boolean, playText: Boolean) {
        innerVoice = useInnerVoice
    }

    fun startGPS(): Boolean {
        gpsStarted = true
        return true
    }

    fun calculateRideRoute(end: NaviLatLng): Boolean = calculateRideRoute(null, end)

    fun calculateRideRoute(start: NaviLatLng?, end: NaviLatLng): Boolean {
        notifyListeners { it.onCalculateRouteSuccess(AMapCalcRouteResult(0, null)) }
        return true
    }

    fun startNavi(type: Int): Boolean {
        naviType = type
        if (type != NaviType.GPS && type != NaviType.EMULATOR) return false
        speaking = innerVoice
        notifyListeners { it.onStartNavi(type) }
        return true
    }

    fun stopNavi() {
        naviType = -1
        speaking = false
    }

    fun stopSpeak() {
        speaking = false
    }

    fun destroy() {
        stopNavi()
        gpsStarted = false
        listeners.clear()
        handler.removeCallbacksAndMessages(null)
        if (instance === this) instance = null
    }

    private fun notifyListeners(call: (AMapNaviListener) -> Unit) {
        handler.post { listeners.toList().forEach(call) }
    }
}
