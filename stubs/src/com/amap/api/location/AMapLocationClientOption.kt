// Stand-in for the AMap location SDK (not served here): how the client locates, kept as set.
package com.amap.api.location

class AMapLocationClientOption {

    enum class AMapLocationMode {
        Hight_Accuracy
    }

    var locationMode = AMapLocationMode.Hight_Accuracy

    /** Milliseconds between two fixes. */
    var interval = 2000L
    var isLocationCacheEnable = true
}
