/*
 * Shows a titled web page from one of three sources: an article id fetched through the view model,
 * a URL, or HTML text carried in the intent. The companion helpers start the activity with a title
 * and one source. initView sets up the title, back button and WebView, initData picks the source,
 * and initViewMode loads an article's content once its response arrives. The back key steps
 * through WebView history before leaving, and the WebView is destroyed along with the activity.
 */
package com.prinolia.jcps.ui.main

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.mode.BaseViewModel
import com.welvivo.network.HttpServiceStatus
import kotlinx.android.synthetic.main.activity_config.*

class ConfigActivity : ViewModeActivity<BaseViewModel>() {

    enum class Type(val id: String) {

        USER_AGREE("10"), ABOUT_US("11"), HELP_TEXT("12")
    }

    companion object {

        private const val EXTRA_KEY_ID = "EXTRA_KEY_ID"

        private const val EXTRA_KEY_CONTENT = "EXTRA_KEY_CONTENT"

        private const val EXTRA_KEY_URL = "EXTRA_KEY_URL"

        private const val EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE"

        /**
         * Title may be null here, in which case initView leaves the title view unchanged.
         */
        fun open(activity: Activity, title: String? = null, id: String) {
            Intent(activity, ConfigActivity::class.java).run {
                putExtra(EXTRA_KEY_TITLE, title)
                putExtra(EXTRA_KEY_ID, id)
                activity.startActivity(this)
            }
        }

        fun openContent(activity: Activity, title: String, content: String) {
            Intent(activity, ConfigActivity::class.java).run {
                putExtra(EXTRA_KEY_TITLE, title)
                putExtra(EXTRA_KEY_CONTENT, content)
                activity.startActivity(this)
            }
        }

        fun openUrl(activity: Activity, title: String, url: String) {
            Intent(activity, ConfigActivity::class.java).run {
                putExtra(EXTRA_KEY_TITLE, title)
                putExtra(EXTRA_KEY_URL, url)
                activity.startActivity(this)
            }
        }
    }

    override fun viewModel(): BaseViewModel {
        // The factory is built from the application instance, and the provider hands back the same
        // view model for this activity across configuration changes.
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(BaseViewModel::class.java)
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(true, R.color.colorWhite, flConfigBar)
    }

    override fun getLayoutResId(): Int = R.layout.activity_config

    override fun initView() {
        ivConfigBack.setOnClickListener { finish() }
        intent?.getStringExtra(EXTRA_KEY_TITLE)?.run {
            tvConfigTitle.text = this
        }
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to another app.
        wvConfigWeb.webViewClient = WebViewClient()
        wvConfigWeb.settings.let {
            it.setSupportZoom(false)
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
            it.defaultTextEncodingName = "utf-8"
            it.loadsImagesAutomatically = true
            it.allowFileAccess = true
            it.javaScriptEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = true
            it.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            // Cached copies are used whenever present, even if stale, so an edited page may only
            // appear once the cache no longer holds it.
            it.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
    }

    // Each open helper sets only one of id, URL or content, so only one of these branches runs. An
    // id loads the page through the view model response below.
    override fun initData() {
        intent?.getStringExtra(EXTRA_KEY_ID)?.run {
            viewModel.getArticle(this)
        }

        intent?.getStringExtra(EXTRA_KEY_URL)?.run {
            wvConfigWeb.loadUrl(this)
        }

        intent?.getStringExtra(EXTRA_KEY_CONTENT)?.run {
            // Content is encoded the same way as the article response, so the WebView reads it as
            // literal HTML.
            wvConfigWeb.loadData(Base64.encodeToString(toByteArray(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64")
        }
    }

    override fun initViewMode() {
        viewModel.articleValueLiveData.observe(this, Observer {
            // A failure shows its tip as a toast; statuses other than failure and success change
            // nothing.
            if (it.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(it.statusTip)
            }

            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                it.httpData?.data?.run {
                    // Sent as base64, so a '#' or '%' in the page is read as text, not as part of
                    // a URL. Nothing is shown if the response carries no data.
                    wvConfigWeb.loadData(Base64.encodeToString(this.content.toByteArray(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64")
                }
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the WebView has history, the back key returns to the previous page and is
            // consumed; only with no history left does the default handling close the activity.
            if (wvConfigWeb.canGoBack()) {
                wvConfigWeb.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView once the activity itself has been torn down.
        wvConfigWeb.destroy()
    }
}
