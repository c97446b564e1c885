/*
 * Hosts the login, registration and password-retrieval fragments in one container and sends their
 * button clicks through onClick to the AccessViewModel. On start it either opens the main screen
 * when a token and user info are present, or shows the login fragment. A fragment lifecycle
 * callback updates the title and back arrow to match the current fragment. The agreement checkbox
 * mirrors a stored flag, which the agreement popup and the user can change. LiveData results from
 * the view model show toasts, open the main screen after login and start a 60-second countdown on
 * code buttons.
 */
package com.prinolia.jcps.ui.access

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.SPStaticUtils
import com.prinolia.jcps.R
import com.prinolia.jcps.app.AppConstance
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.mode.vm.AccessViewModel
import com.prinolia.jcps.popup.WebViewPopup
import com.prinolia.jcps.ui.main.ConfigActivity
import com.prinolia.jcps.ui.main.MainActivity
import com.welvivo.network.HttpServiceStatus

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class AccessActivity : ViewModeActivity<AccessViewModel>() {

    /**
     * The first callback accepts: it closes the popup and ticks the agreement box. The second
     * declines: it unticks the box and closes this activity. The lambdas can refer to this lazy
     * property because they only run after it has been created.
     */
    private val webViewPopup: WebViewPopup by lazy {
        WebViewPopup(this,{
            webViewPopup.dismiss()
            findViewById<CheckBox>(R.id.cbAccessSelect).isChecked = true
        },{
            webViewPopup.dismiss()
            findViewById<CheckBox>(R.id.cbAccessSelect).isChecked = false
            finish()
        })
    }

    override fun viewModel(): AccessViewModel {
        // Scoped to this activity's ViewModelStore and built with the application-backed factory,
        // so repeated calls return the same AccessViewModel.
        return ViewModelProvider(this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(AccessViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_access
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(true, R.color.transparent, findViewById<FrameLayout>(R.id.flAccessBar))
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivAccessBack).setOnClickListener {
            onBackPressed()
        }
        // Both a non-empty token and non-null user info are needed to skip login. The login
        // fragment is added without a back-stack entry, so pressing back from it does not leave an
        // empty container.
        if (BaseApplication.userToken().isNotEmpty() && null != BaseApplication.userInfo()) {
            MainActivity.open(this)
        } else {
            supportFragmentManager(LoginFragment.newInstance(), false)
        }
        // Runs on every fragment resume. The false flag limits it to fragments of this manager,
        // not nested ones. Login is treated as the root, so its back arrow is hidden.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                super.onFragmentResumed(fm, f)
                findViewById<TextView>(R.id.tvAccessTitle).text = when (f) {
                    is RegisterFragment -> "注册"
                    is RetrieveFragment -> "找回密码"
                    else -> "登录"
                }
                findViewById<ImageView>(R.id.ivAccessBack).visibility = if (f is LoginFragment) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }, false)
        findViewById<TextView>(R.id.tvAccessUserAgree).setOnClickListener {
            ConfigActivity.openUrl(this, "用户协议", "https://mall.example/rider/common/get_article_details?id=10")
        }
        findViewById<TextView>(R.id.tvAccessSecrecyAgree).setOnClickListener {
            ConfigActivity.openUrl(this, "隐私协议", "https://mall.example/rider/common/get_article_details?id=14")
        }

        //Agree
        if(!SPStaticUtils.getBoolean(AppConstance.BUNDLE_USER_AGREE, false)){
            // Until the agreement is stored as true, this popup blocks the screen; accepting ticks
            // the box, declining unticks it and closes this activity.
            webViewPopup.showPopupWindow()
            webViewPopup.setOutSideDismiss(false)
            webViewPopup.setWindows(this)
        }

        findViewById<CheckBox>(R.id.cbAccessSelect).isChecked = SPStaticUtils.getBoolean(AppConstance.BUNDLE_USER_AGREE, false)

        // Registered after the checkbox is set from the stored value, so only later changes, by
        // the user or the agreement popup, are written back to the stored agreement.
        findViewById<CheckBox>(R.id.cbAccessSelect).setOnCheckedChangeListener { _, isChecked ->
            SPStaticUtils.put(AppConstance.BUNDLE_USER_AGREE, isChecked)
        }

    }

    override fun initData() {
        // The permission result comes back later through permissionsLiveData, which both the
        // observer below and the submit click read.
        viewModel.openPermissions(this)
    }

    override fun initViewMode() {
        // A successful login response replaces this screen with the main screen. A failure only
        // shows the response's tip.
        viewModel.userInfoDataLiveData.observe(this, Observer {
            if(it.statusCode== HttpServiceStatus.Status.FAILURE){
                toast(it.statusTip)
            }
            if (it.statusCode== HttpServiceStatus.Status.SUCCESS) {
                MainActivity.open(this)
                finish()
            }
        })
        viewModel.baseLiveData.observe(this, Observer {
            if(it.statusCode== HttpServiceStatus.Status.FAILURE){
                toast(it.statusTip)
            }
            // A successful base response starts the countdown on the login fragment's code button,
            // not on the register or retrieve buttons.
            if (it.statusCode == HttpServiceStatus.Status.SUCCESS) {
                findViewById<TextView>(R.id.tvLoginCodeGet).codeDownTime()
            }
        })

        viewModel.permissionsLiveData.observe(this@AccessActivity, Observer {
            if (!it) {
                toast("请到-设置-应用-开启相关权限！")
            }
        })
    }

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, AccessActivity::class.java))
        }
    }

    /**
     * By default the fragment is put on the back stack, so back returns to the login fragment. The
     * commit runs asynchronously on the main thread.
     */
    private fun supportFragmentManager(fragment: Fragment, isToBackStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()
        if (isToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.replace(R.id.flAccessBody, fragment)
        transaction.commit()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.tvLoginCodeGet -> {
                // Only an empty field is rejected here. No check is made on the number's format or
                // length.
                if (findViewById<EditText>(R.id.etLoginCodePhone).text.isNullOrEmpty()) {
                    toast("请输入有效的手机号")
                    return
                }
                viewModel.smsSend(findViewById<EditText>(R.id.etLoginCodePhone).text.toString())
            }
            R.id.tvLoginRegister -> {
                supportFragmentManager(RegisterFragment.newInstance())
            }
            R.id.tvLoginRetrieve -> {
                supportFragmentManager(RetrieveFragment.newInstance())
            }
            R.id.tvLoginSubmit -> {
                // While no permission result has been reported yet, the value is null and the tap
                // does nothing, with no toast. A false result points the user to settings. Login
                // also requires the agreement box to be ticked.
                if (null != viewModel.permissionsLiveData.value) {
                    if (viewModel.permissionsLiveData.value!!) {
                        if (findViewById<CheckBox>(R.id.cbAccessSelect).isChecked) {
                            viewModel.mobileLogin(
                                findViewById<EditText>(R.id.etLoginCodePhone).text.toString(),
                                findViewById<EditText>(R.id.etLoginCodeCode).text.toString()
                            )
                        } else {
                            toast("请勾选《用户协议》《隐私协议》")
                        }
                    } else {
                        toast("请到-设置-应用-开启相关权限！")
                    }
                }
            }
            // The register and retrieve code buttons only start the local countdown. No view-model
            // request is made here.
            R.id.tvRegisterCodeGet -> {
                if (findViewById<EditText>(R.id.etRegisterPhone).text.isNullOrEmpty()) {
                    toast("请输入有效的手机号")
                    return
                }
                (view as TextView).codeDownTime()
            }
            R.id.tvRetrieveCodeGet -> {
                if (findViewById<EditText>(R.id.etRetrievePhone).text.isNullOrEmpty()) {
                    toast("请输入有效的手机号")
                    return
                }
                (view as TextView).codeDownTime()
            }
        }
    }

    private fun TextView.codeDownTime() {
        // intervalRange emits 1 through 60: the first value at once, then one per second, so about
        // 59 seconds in total. The first tick shows 59 and the last shows 0. The button is
        // disabled on subscribe and re-enabled with the default text on completion.
        val disposable = Flowable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                text = "剩余${60 - it}秒"
            }
            .doOnSubscribe {
                isEnabled = false
            }
            .doOnComplete {
                text = "获取验证码"
                isEnabled = true
            }
            .subscribe()
        // The subscription is added to the view model's dispose() container rather than held in
        // this activity.
        viewModel.dispose().add(disposable)
    }

}
