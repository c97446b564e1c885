// Stand-in for the AMap location SDK (not served here): the device's position is the one that
// Android's own LocationManager holds (its newest last known fix). startLocation reports it at once
// and again every interval, on the main thread; with no fix, or no location permission, nothing is
// reported, as a device without a fix reports nothing.
package com.amap.api.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()

    private val report = object : Runnable {
        override fun run() {
            lastFix()?.let { listener?.onLocationChanged(AMapLocation(it)) }
            handler.postDelayed(this, option.interval)
        }
    }

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        if (option != null) this.option = option
    }

    fun startLocation() {
        handler.removeCallbacks(report)
        handler.post(report)
    }

    fun stopLocation() {
        handler.removeCallbacks(report)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun lastFix(): Location? = try {
        locationManager.allProviders
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }
}
