/*
 * Shows an agreement popup whose body text turns two bracketed titles into links that open pages
 * through ConfigActivity. Its confirm and cancel buttons call back with no arguments. The body
 * text stays as the layout defines it until setWindows is called with the Activity that each link
 * uses to open its page. The visibility setters return the popup so calls can be chained, but
 * setWindows returns nothing.
 */
package com.prinolia.jcps.popup

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.prinolia.jcps.R
import com.prinolia.jcps.ui.main.ConfigActivity
import razerdp.basepopup.BasePopupWindow

class WebViewPopup(
    context: Context,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit
) : BasePopupWindow(context) {

    init {
        setContentView(R.layout.popup_user_agree)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        contentView.findViewById<TextView>(R.id.tvPopupConfirm).setOnClickListener {
            onConfirm.invoke()
        }
        contentView.findViewById<TextView>(R.id.tvPopupCancel).setOnClickListener {
            onCancel.invoke()
        }
    }

    /**
     * The span offsets below are fixed character indices into this literal, so any change to the
     * wording means recounting them.
     */
    fun setWindows(activity: Activity) {
        val textString = "你可阅读《服务协议》和《隐私协议》了解详细信息。如你同意，请点击同意开始接受我们的服务。"
        val spannableString = SpannableString(textString)

        val userAgreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ConfigActivity.openUrl(activity, "用户协议", "https://mall.shop.example/rider/common/get_article_details?id=10")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // super first applies the default link styling; these two lines then override it
                // with the main colour and no underline.
                ds.color = ColorUtils.getColor(R.color.colorMain)
                ds.isUnderlineText = false
            }
        }
        // The end index is exclusive: 4 to 10 covers indices 4 through 9, which is the first
        // bracketed title including both brackets.
        spannableString.setSpan(userAgreementSpan, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val privacyAgreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ConfigActivity.openUrl(activity, "隐私协议", "https://mall.shop.example/rider/common/get_article_details?id=14")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ColorUtils.getColor(R.color.colorMain)
                ds.isUnderlineText = false
            }
        }
        // Covers indices 11 to 16, the second bracketed title including both brackets.
        spannableString.setSpan(privacyAgreementSpan, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        contentView.findViewById<TextView>(R.id.tvAgreeContent).text = spannableString
        // Without LinkMovementMethod the TextView still draws the span colours but does not pass
        // taps on to the spans.
        contentView.findViewById<TextView>(R.id.tvAgreeContent).movementMethod = LinkMovementMethod.getInstance()
    }

    fun setGoneConfirm(isGone: Boolean): WebViewPopup {
        contentView.findViewById<TextView>(R.id.tvPopupConfirm).visibility =
            if (isGone) View.GONE else View.VISIBLE

        return this
    }

    fun setGoneCancel(isGone: Boolean): WebViewPopup {
        contentView.findViewById<TextView>(R.id.tvPopupCancel).visibility =
            if (isGone) View.GONE else View.VISIBLE
        // The divider is hidden with cancel so no stray line remains beside a lone confirm button.
        contentView.findViewById<View>(R.id.tvPopupLine).visibility =
            if (isGone) View.GONE else View.VISIBLE

        return this
    }
}
