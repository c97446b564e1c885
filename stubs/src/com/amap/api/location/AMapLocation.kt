// Stand-in for the AMap location SDK (not served here): a position fix, with its latitude and
// longitude.
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location) : Location(location)
