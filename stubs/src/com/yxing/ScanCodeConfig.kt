// Stand-in for the yxing QR scanner library (not served here): starts the scanner screen for a
// result from the fragment, with request code 1; the scanned text comes back under "code".
package com.yxing

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

class ScanCodeConfig private constructor(private val activity: Activity, private val fragment: Fragment?) {

    companion object {
        const val QUESTCODE = 1
        const val CODE_KEY = "code"

        @JvmStatic
        fun create(activity: Activity, fragment: Fragment? = null) = Builder(activity, fragment)
    }

    fun start(scanActivity: Class<*>) {
        val intent = Intent(activity, scanActivity)
        if (fragment != null) fragment.startActivityForResult(intent, QUESTCODE)
        else activity.startActivityForResult(intent, QUESTCODE)
    }

    class Builder(private val activity: Activity, private val fragment: Fragment?) {
        private var style = 0
        private var playAudio = true

        fun setStyle(style: Int) = apply { this.style = style }

        fun setPlayAudio(playAudio: Boolean) = apply { this.playAudio = playAudio }

        fun buidler() = ScanCodeConfig(activity, fragment)
    }
}
