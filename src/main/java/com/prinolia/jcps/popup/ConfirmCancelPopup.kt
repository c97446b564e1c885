/*
 * Shows a popup with a message plus confirm and cancel buttons. Callers chain setters to attach a
 * payload and an Action tag, and each button click hands both back to its matching callback. The
 * message and visibility setters look up views inside the content view, so they depend on the
 * layout set in init.
 */
package com.prinolia.jcps.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.prinolia.jcps.R
import razerdp.basepopup.BasePopupWindow

/**
 *    @des      确认取消弹出框
 */
class ConfirmCancelPopup(
    context: Context,
    val onConfirm: (Any?, Action?) -> Unit,
    val onCancel: (Any?, Action?) -> Unit
) : BasePopupWindow(context) {

    /**
     * Tag passed back to both callbacks so one pair of handlers can tell which request this popup
     * was shown for; it stays null until setAction is called.
     */
    private var action: Action? = null

    private var any: Any? = null

    init {
        setContentView(R.layout.popup_confirm_cancel)
    }

    /**
     * The listeners read the fields when clicked, not when attached, so setAction or setAny called
     * after this still reach the callbacks.
     */
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        contentView.findViewById<TextView>(R.id.tvPopupConfirm).setOnClickListener {
            onConfirm.invoke(any, action)
        }

        contentView.findViewById<TextView>(R.id.tvPopupCancel).setOnClickListener {
            onCancel.invoke(any, action)
        }
    }

    fun setAction(action: Action?): ConfirmCancelPopup {
        this.action = action
        return this
    }

    fun setAny(any: Any?): ConfirmCancelPopup {
        this.any = any
        return this
    }

    fun setMessage(message: String): ConfirmCancelPopup {
        contentView.findViewById<TextView>(R.id.tvPopupMessage).text = message
        return this
    }

    fun setGoneConfirm(isGone: Boolean): ConfirmCancelPopup {
        contentView.findViewById<TextView>(R.id.tvPopupConfirm).visibility =
            if (isGone) View.GONE else View.VISIBLE

        return this
    }

    /**
     * The divider is hidden with cancel so no stray line remains beside a lone confirm button.
     */
    fun setGoneCancel(isGone: Boolean): ConfirmCancelPopup {
        contentView.findViewById<TextView>(R.id.tvPopupCancel).visibility =
            if (isGone) View.GONE else View.VISIBLE
        contentView.findViewById<View>(R.id.tvPopupLine).visibility =
            if (isGone) View.GONE else View.VISIBLE

        return this
    }

    enum class Action {
        CONFIRM_TASK,
        CONFIRM_PICKUP,
        CONFIRM_GIVE,
        CONFIRM_CALL,
        CONFIRM_NAVIGATION,
        CONFIRM_SETTLE,
        CONFIRM_EXIT
    }
}
