// Stand-in for the AMap location SDK (not served here): receives each position fix.
package com.amap.api.location

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
