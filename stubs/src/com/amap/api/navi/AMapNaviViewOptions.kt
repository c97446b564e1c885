// Stand-in for the AMap navigation SDK (not served here): the map view's options, kept as set.
package com.amap.api.navi

import android.graphics.Bitmap

class AMapNaviViewOptions {
    var carBitmap: Bitmap? = null
    var endPointBitmap: Bitmap? = null
    var isSettingMenuEnabled = false
    var isTrafficLine = true
    var isLayoutVisible = true
    var isAutoDisplayOverview = false
    var isAutoLockCar = false
    var isAutoNaviViewNightMode = false
    var isScreenAlwaysBright = false
    private var afterRouteAutoGray = false

    fun setAfterRouteAutoGray(gray: Boolean) {
        afterRouteAutoGray = gray
    }
}
