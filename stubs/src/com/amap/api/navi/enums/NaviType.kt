// Stand-in for the AMap navigation SDK (not served here): the navigation types of startNavi.
package com.amap.api.navi.enums

object NaviType {
    const val GPS = 1
    const val EMULATOR = 2
}
