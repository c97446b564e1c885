package com.prinolia.jcps

import android.Manifest
import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPStaticUtils
import com.prinolia.jcps.TestApp.app
import com.prinolia.jcps.TestApp.server
import com.prinolia.jcps.TestApp.waitUntil
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccessJobsTest {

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

    private fun Activity.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun smsLoginStoresTheUserAndOpensMain() {
        shadowOf(app).grantPermissions(*permissions)
        val activity = TestApp.launch().get()
        waitUntil { true }
        TestApp.answerPopup()
        assertTrue(activity.findViewById<CheckBox>(R.id.cbAccessSelect).isChecked)

        activity.text(R.id.tvLoginCodeGet).performClick()
        waitUntil { TestApp.toast() == "请输入有效的手机号" }

        activity.findViewById<EditText>(R.id.etLoginCodePhone).setText(TestApp.RIDER)
        activity.text(R.id.tvLoginCodeGet).performClick()
        waitUntil { server.smsCode(TestApp.RIDER) != null && activity.text(R.id.tvLoginCodeGet).text.startsWith("剩余") }
        assertEquals("剩余59秒", activity.text(R.id.tvLoginCodeGet).text.toString())

        activity.findViewById<EditText>(R.id.etLoginCodeCode).setText("0000")
        activity.text(R.id.tvLoginSubmit).performClick()
        waitUntil { TestApp.toast() == "验证码错误" }

        activity.findViewById<EditText>(R.id.etLoginCodeCode).setText(server.smsCode(TestApp.RIDER))
        activity.text(R.id.tvLoginSubmit).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, TestApp.next(activity)?.component?.className)
        assertTrue(SPStaticUtils.getString("token").isNotEmpty())
        assertEquals(TestApp.RIDER, BaseApplication.userInfo()?.userinfo?.mobile)
    }
}
