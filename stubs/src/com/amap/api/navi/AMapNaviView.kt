// Stand-in for the AMap navigation SDK (not served here): the map view is a plain view that keeps
// its options, listener and show mode and draws no map.
package com.amap.api.navi

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

class AMapNaviView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var viewOptions = AMapNaviViewOptions()
    private var listener: AMapNaviViewListener? = null
    private var showMode = 1
    private var resumed = false

    init {
        setBackgroundColor(0xFFE8EEF4.toInt())
    }

    fun setAMapNaviViewListener(listener: AMapNaviViewListener?) {
        this.listener = listener
    }

    fun setShowMode(mode: Int) {
        showMode = mode
        listener?.onNaviViewShowMode(mode)
    }

    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {
        resumed = true
    }

    fun onPause() {
        resumed = false
    }

    fun onDestroy() {
        listener = null
    }
}
