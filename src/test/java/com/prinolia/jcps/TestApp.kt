package com.prinolia.jcps

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPStaticUtils
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.ActivityCollector
import com.prinolia.jcps.mode.vm.AccessViewModel
import com.prinolia.jcps.mode.vm.MainViewModel
import com.prinolia.jcps.utils.AMapLocationUtils
import com.welvivo.network.HttpServiceStatus
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import riderserver.RiderServer

/**
 * What the tests and the start share: one rider server on loopback that the app's settings point
 * at, the app's launcher as the manifest names it, and a main looper run until something shows.
 */
object TestApp {

    val server: RiderServer by lazy {
        RiderServer().start().also {
            System.setProperty("jcps.base.url", it.baseUrl)
            System.setProperty("jcps.ws.url", it.wsUrl)
            System.setProperty("jcps.img.url", it.baseUrl.removeSuffix("/"))
        }
    }

    const val RIDER = "13800000001"

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A fresh app: the server's data file state, no stored prefs, no open screens. */
    fun reset() {
        // utilcode reads /proc/<pid>/cmdline; give it this JVM's pid
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        server.reset()
        SPStaticUtils.clear()
        ActivityCollector.activities.clear()
        AMapLocationUtils.instance().onDestroy()
    }

    /** Starts the activity that the manifest names as the launcher, as a phone does. */
    fun launch(): ActivityController<Activity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Logs [mobile] in through the app's own view model, as the login screen does. */
    fun login(mobile: String = RIDER) {
        val viewModel = AccessViewModel(app)
        viewModel.smsSend(mobile)
        waitUntil { server.smsCode(mobile) != null }
        viewModel.mobileLogin(mobile, server.smsCode(mobile)!!)
        waitUntil { BaseApplication.userToken().isNotEmpty() }
    }

    /** A fresh app with the rider logged in, the camera allowed and the device near the orders. */
    fun startRiding() {
        reset()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        setPosition(39.9930, 116.4730)
        login()
    }

    /** Takes order [id] through the app's own view model: grabbed, then picked up with [sn]. */
    fun pickUp(id: Int, sn: String) {
        val viewModel = MainViewModel(app)
        viewModel.orderReceiving(id.toString())
        waitUntil { viewModel.baseReceivingLiveData.value?.statusCode == HttpServiceStatus.Status.SUCCESS }
        viewModel.orderWithdrawal(id.toString(), sn)
        waitUntil { viewModel.baseWithdrawalLiveData.value?.statusCode == HttpServiceStatus.Status.SUCCESS }
    }

    /** Picks order [id] up, then delivers it with an uploaded photo. */
    fun deliver(id: Int, sn: String) {
        pickUp(id, sn)
        val viewModel = MainViewModel(app)
        val photo = File(app.cacheDir, "proof.png").apply { writeBytes(ByteArray(100)) }
        viewModel.uploadImage(photo.path)
        waitUntil { viewModel.photoLiveData.value?.statusCode == HttpServiceStatus.Status.SUCCESS }
        viewModel.orderService(id.toString(), viewModel.photoLiveData.value!!.httpData!!.data.url)
        waitUntil { viewModel.baseServiceLiveData.value?.statusCode == HttpServiceStatus.Status.SUCCESS }
    }

    /** The device's position, as Android's location service holds it. */
    fun setPosition(lat: Double, lng: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    /** Sets a view model's page size to [size], so that a few rows make several pages. */
    fun limitTo(viewModel: Any, size: Int) =
        viewModel.javaClass.getDeclaredField("limit").apply { isAccessible = true }.set(viewModel, size)

    /** The showing popup's view. */
    fun popup(): View? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView

    fun popupMessage(): String? = popup()?.findViewById<TextView>(R.id.tvPopupMessage)?.text?.toString()

    /** Taps the showing popup's confirm (or cancel) button. */
    fun answerPopup(confirm: Boolean = true) {
        popup()!!.findViewById<TextView>(if (confirm) R.id.tvPopupConfirm else R.id.tvPopupCancel).performClick()
    }

    /** Runs the main looper, its clock and the network until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** The text of the latest toast (the app's toasts show their text in a view of their own). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { texts(it).firstOrNull() }

    /** Answers [activity]'s latest permission request as a user who refuses it. */
    @Suppress("DEPRECATION")
    fun refusePermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
    }

    /** The next screen that [from] started, past Android's own permission requests. */
    fun next(from: Activity): Intent? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) return intent
        }
    }

    /** The texts that a view tree shows, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
