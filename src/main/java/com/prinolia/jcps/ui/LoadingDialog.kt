/*
 * Keeps the most recently shown loading popup. show builds a QuickPopup from a layout with
 * optional background blur and stores it, so dismiss can close it and clear the reference.
 */
package com.prinolia.jcps.ui

import android.content.Context

import com.prinolia.jcps.R

import razerdp.basepopup.QuickPopupBuilder
import razerdp.widget.QuickPopup

object LoadingDialog {
    private var quickPopup: QuickPopup? = null

    fun show(context: Context, resId: Int = R.layout.dialog_load_style_1, isBlurBackground: Boolean = false, backgroundColor: Int = 0) {
        val builder = QuickPopupBuilder.with(context)
        builder.contentView(resId)
        quickPopup = builder.config(builder.config.blurBackground(isBlurBackground))
            .show()
    }


    fun dismiss() {
        quickPopup?.dismiss()
        quickPopup = null
    }

}
