/*
 * Robolectric tests of the screen that TestApp.launch() opens: the agreement popup, SMS-code and
 * password login, switching between the login forms, and the register and retrieve-password
 * screens reached from it. Each test starts after TestApp.reset() and drives views by id. It uses
 * waitUntil to block on toasts, popups, codes held by the test server, or activity state that
 * changes asynchronously.
 */
package com.prinolia.jcps

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.style.ClickableSpan
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPStaticUtils
import com.prinolia.jcps.TestApp.app
import com.prinolia.jcps.TestApp.server
import com.prinolia.jcps.TestApp.waitUntil
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.ui.main.ConfigActivity
import com.prinolia.jcps.ui.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccessScreenTest {

    /**
     * Granted in the tests whose login must get past the permission check.
     * loginNeedsTheTickAndThePermissions shows that without them a submit only raises the settings
     * toast.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.BLUETOOTH
    )

    @Before
    fun setUp() {
        TestApp.reset()
    }

    /**
     * Looks up any view by id as a TextView, so it also serves for the clickable labels used as
     * code and submit buttons.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun smsLoginStoresTheUserAndOpensMain() {
        // Granted before launch so that, unlike in loginNeedsTheTickAndThePermissions, no
        // permission request is left pending.
        shadowOf(app).grantPermissions(*permissions)
        val activity = TestApp.launch().get()
        waitUntil { true }
        // Confirming the agreement popup leaves the agreement box ticked, which a login submit
        // needs.
        TestApp.answerPopup()
        assertTrue(activity.findViewById<CheckBox>(R.id.cbAccessSelect).isChecked)

        // Asking for a code while the phone field is empty gives the invalid-phone toast.
        activity.text(R.id.tvLoginCodeGet).performClick()
        waitUntil { TestApp.toast() == "请输入有效的手机号" }

        activity.findViewById<EditText>(R.id.etLoginCodePhone).setText(TestApp.RIDER)
        activity.text(R.id.tvLoginCodeGet).performClick()
        // Waits for two things: the server holding a code for the rider's number, and the button
        // starting its countdown. The assert then expects the first countdown text, 59 seconds
        // left.
        waitUntil { server.smsCode(TestApp.RIDER) != null && activity.text(R.id.tvLoginCodeGet).text.startsWith("剩余") }
        assertEquals("剩余59秒", activity.text(R.id.tvLoginCodeGet).text.toString())

        // A code other than the one sent gives the wrong-code toast, and login does not proceed.
        activity.findViewById<EditText>(R.id.etLoginCodeCode).setText("0000")
        activity.text(R.id.tvLoginSubmit).performClick()
        waitUntil { TestApp.toast() == "验证码错误" }

        // The code is read back from the test server, so the login uses exactly what was sent.
        activity.findViewById<EditText>(R.id.etLoginCodeCode).setText(server.smsCode(TestApp.RIDER))
        activity.text(R.id.tvLoginSubmit).performClick()
        // A successful login finishes this activity and starts MainActivity. It also stores a
        // non-empty token and makes BaseApplication.userInfo() carry the rider's number.
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, TestApp.next(activity)?.component?.className)
        assertTrue(SPStaticUtils.getString("token").isNotEmpty())
        assertEquals(TestApp.RIDER, BaseApplication.userInfo()?.userinfo?.mobile)
    }

    @Test
    fun agreementPopupAcceptDeclineAndLinks() {
        val first = TestApp.launch().get()
        waitUntil { TestApp.popup() != null }
        TestApp.answerPopup(confirm = false)
        // Declining the popup finishes the activity, so a fresh launch is needed for the next
        // part.
        assertTrue(first.isFinishing)

        val second = TestApp.launch().get()
        waitUntil { TestApp.popup() != null }
        val agreement = TestApp.popup()!!.findViewById<TextView>(R.id.tvAgreeContent).text as Spanned
        // The privacy link is taken as the last clickable span of the agreement text. The assert
        // on its covered text fails if the spans are reordered.
        val privacy = agreement.getSpans(0, agreement.length, ClickableSpan::class.java).last()
        assertEquals("《隐私协议》", agreement.subSequence(agreement.getSpanStart(privacy), agreement.getSpanEnd(privacy)).toString())
        // Clicking the span starts an activity whose EXTRA_KEY_URL is the privacy article. The
        // popup stays up and is confirmed next.
        privacy.onClick(second.window.decorView)
        assertEquals("https://mall.shop.example/rider/common/get_article_details?id=14", TestApp.next(second)!!.getStringExtra("EXTRA_KEY_URL"))
        // Confirming stores agree as true. The privacy link under the form then opens
        // ConfigActivity with title and URL extras.
        TestApp.answerPopup()
        assertTrue(SPStaticUtils.getBoolean("agree"))
        second.text(R.id.tvAccessSecrecyAgree).performClick()
        val link = TestApp.next(second)!!
        assertEquals(ConfigActivity::class.java.name, link.component!!.className)
        assertEquals("隐私协议", link.getStringExtra("EXTRA_KEY_TITLE"))
        assertEquals("https://mall.example/rider/common/get_article_details?id=14", link.getStringExtra("EXTRA_KEY_URL"))

        // The popup window is dismissed by hand before the third launch. With agree stored, that
        // launch shows no popup and starts with the box ticked.
        shadowOf(app).latestPopupWindow.dismiss()
        val third = TestApp.launch().get()
        waitUntil { true }
        assertTrue(TestApp.popup() == null)
        assertTrue(third.findViewById<CheckBox>(R.id.cbAccessSelect).isChecked)
    }

    @Test
    fun loginNeedsTheTickAndThePermissions() {
        // agree is preset so that no popup appears. Every permission in the pending request is
        // then answered with a denial.
        SPStaticUtils.put("agree", true)
        val activity = TestApp.launch().get()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        waitUntil { TestApp.toast() == "请到-设置-应用-开启相关权限！" }
        activity.findViewById<EditText>(R.id.etLoginCodePhone).setText(TestApp.RIDER)
        activity.findViewById<EditText>(R.id.etLoginCodeCode).setText("1234")
        // Clears the toast already shown, so the next wait waits for one raised by the submit
        // click.
        ShadowToast.reset()
        activity.text(R.id.tvLoginSubmit).performClick()
        waitUntil { TestApp.toast() == "请到-设置-应用-开启相关权限！" }

        shadowOf(app).grantPermissions(*permissions)
        val granted = TestApp.launch().get()
        waitUntil { true }
        // With the permissions granted, unticking the agreement box is enough to make submit raise
        // the agreement toast.
        granted.findViewById<CheckBox>(R.id.cbAccessSelect).isChecked = false
        granted.findViewById<EditText>(R.id.etLoginCodePhone).setText(TestApp.RIDER)
        granted.findViewById<EditText>(R.id.etLoginCodeCode).setText("1234")
        granted.text(R.id.tvLoginSubmit).performClick()
        waitUntil { TestApp.toast() == "请勾选《用户协议》《隐私协议》" }
    }

    @Test
    fun storedLoginOpensMainAtOnce() {
        TestApp.login()
        val activity = TestApp.launch().get()
        // With a stored login, the handover to MainActivity has happened by the time launch
        // returns, with no wait in between.
        assertEquals(MainActivity::class.java.name, TestApp.next(activity)?.component?.className)
    }

    @Test
    fun loginFormsSwitchAndEnableTheirSubmit() {
        val activity = TestApp.launch().get()
        val submit = activity.text(R.id.tvLoginSubmit)
        activity.findViewById<EditText>(R.id.etLoginCodePhone).setText(TestApp.RIDER)
        // Submit stays disabled until both the phone field and the code field hold text.
        assertFalse(submit.isEnabled)
        activity.findViewById<EditText>(R.id.etLoginCodeCode).setText("1234")
        assertTrue(submit.isEnabled)

        // Switching to the password form shows it and hides the code form. It also clears the code
        // form's phone field and disables submit until the password form's phone and password are
        // filled.
        activity.text(R.id.tvLoginCodePwd).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clLoginPwd).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clLoginCode).visibility)
        assertEquals("", activity.findViewById<EditText>(R.id.etLoginCodePhone).text.toString())
        assertFalse(submit.isEnabled)
        val password = activity.findViewById<EditText>(R.id.etLoginPwdPassword)
        password.setText("secret")
        activity.findViewById<EditText>(R.id.etLoginPwdPhone).setText(TestApp.RIDER)
        assertTrue(submit.isEnabled)
        // The eye checkbox switches the password between plain text and masked.
        activity.findViewById<CheckBox>(R.id.cbLoginPwdEye).isChecked = true
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        activity.findViewById<CheckBox>(R.id.cbLoginPwdEye).isChecked = false
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        // Switching back to the code form clears the password field.
        activity.text(R.id.tvLoginPwdCode).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clLoginCode).visibility)
        assertEquals("", password.text.toString())
    }

    @Test
    fun registerAndRetrieveScreens() {
        val activity = TestApp.launch().get()
        activity.text(R.id.tvLoginRegister).performClick()
        // The register views appear only after the click, so the test waits for the register
        // submit to exist before reading the title.
        waitUntil { activity.findViewById<View>(R.id.tvRegisterSubmit) != null }
        assertEquals("注册", activity.text(R.id.tvAccessTitle).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivAccessBack).visibility)
        activity.text(R.id.tvRegisterCodeGet).performClick()
        waitUntil { TestApp.toast() == "请输入有效的手机号" }
        activity.findViewById<EditText>(R.id.etRegisterPhone).setText(TestApp.RIDER)
        activity.text(R.id.tvRegisterCodeGet).performClick()
        // Unlike the login test, no server code is awaited here; only the start of the countdown
        // is checked.
        waitUntil { activity.text(R.id.tvRegisterCodeGet).text.startsWith("剩余") }
        // Code and account get placeholder text. Submit enables only once the password is filled
        // as well.
        for (id in listOf(R.id.etRegisterCode, R.id.etRegisterAccount)) {
            activity.findViewById<EditText>(id).setText("x")
        }
        assertFalse(activity.text(R.id.tvRegisterSubmit).isEnabled)
        activity.findViewById<EditText>(R.id.etRegisterPwd).setText("secret")
        assertTrue(activity.text(R.id.tvRegisterSubmit).isEnabled)

        // Back returns to the login title and hides the back arrow again.
        activity.findViewById<View>(R.id.ivAccessBack).performClick()
        waitUntil { activity.text(R.id.tvAccessTitle).text == "登录" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivAccessBack).visibility)

        activity.text(R.id.tvLoginRetrieve).performClick()
        waitUntil { activity.text(R.id.tvAccessTitle).text == "找回密码" }
        activity.findViewById<EditText>(R.id.etRetrievePhone).setText(TestApp.RIDER)
        activity.text(R.id.tvRetrieveCodeGet).performClick()
        waitUntil { activity.text(R.id.tvRetrieveCodeGet).text.startsWith("剩余") }
        activity.findViewById<EditText>(R.id.etRetrieveCode).setText("1234")
        // The retrieve screen keeps the same rule: submit enables only when the phone, the code
        // and the new password are all filled.
        assertFalse(activity.text(R.id.tvRetrieveSubmit).isEnabled)
        activity.findViewById<EditText>(R.id.etRetrievePwd).setText("secret")
        assertTrue(activity.text(R.id.tvRetrieveSubmit).isEnabled)
    }
}
