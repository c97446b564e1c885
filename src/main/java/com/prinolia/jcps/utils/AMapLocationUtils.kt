/*
 * Keeps one process-wide AMap location client that takes a high-accuracy fix every 30 seconds and
 * pushes each fix into locationDataLiveData as a map of latitude and longitude strings. The client
 * is built and configured the first time instance() runs, but fixes only arrive after
 * startLocation(). stopLocation() pauses them. onDestroy() releases the client and clears the
 * singleton, so the next instance() builds a fresh client with a fresh LiveData.
 */
package com.prinolia.jcps.utils

import androidx.lifecycle.MutableLiveData
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.prinolia.jcps.app.BaseApplication

/**
 * 类的功能描述：定位工具类
 */
class AMapLocationUtils : AMapLocationListener {

    companion object {
        /**
         * Volatile so that a thread which skips the lock in instance() still sees a fully built
         * object.
         */
        @Volatile
        private var mLocationUtils: AMapLocationUtils? = null

        fun instance(): AMapLocationUtils {
            if (mLocationUtils == null) {
                synchronized(AMapLocationUtils::class.java) {
                    if (mLocationUtils == null) {
                        mLocationUtils = AMapLocationUtils()
                    }
                }
            }
            return mLocationUtils!!
        }
    }

    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = AMapLocationClientOption()
    private var mLocationListener: AMapLocationListener? = null
    //定位数据
    val locationDataLiveData = MutableLiveData<MutableMap<String, String>>()

    init {
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption?.interval = 30000
        mLocationOption?.isLocationCacheEnable = true
        mLocationClient = AMapLocationClient(BaseApplication.INSTANCE)
        mLocationClient?.setLocationListener(this)
        mLocationClient?.setLocationOption(mLocationOption)
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (null != location) {
            val mutableMap = mutableMapOf(
                "lat" to location.latitude.toString(),
                "lng" to location.longitude.toString()
            )
            // postValue is used because the SDK callback may not run on the main thread; if
            // several maps are posted before delivery, observers see only the last one.
            locationDataLiveData.postValue(mutableMap)
        }
    }

    /**
     * 开始定位
     */
    fun startLocation() {
        mLocationClient?.startLocation()
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        mLocationClient?.stopLocation()
    }

    /**
     * 注销定位
     */
    fun onDestroy() {
        // Observers of this instance's locationDataLiveData receive nothing from the replacement
        // instance that instance() creates next.
        mLocationUtils = null
        mLocationClient?.onDestroy()
    }

}
