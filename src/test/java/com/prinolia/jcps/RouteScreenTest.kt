/*
 * Drives the order route screens against the loopback rider server. TestApp.startRiding first logs
 * the rider in, allows the camera and places the device near the orders. Route2Activity is checked
 * through one picked-up order: its details, switching into navigation and back out, arrival,
 * calling the customer, and delivering with a photo, first with the camera refused and then
 * allowed. RouteActivity is checked only for reaching GPS navigation once started. Popups are
 * answered and started intents are read through TestApp, and each step waits for the app's reply
 * before the next tap.
 */
package com.prinolia.jcps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.enums.NaviType
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.prinolia.jcps.TestApp.app
import com.prinolia.jcps.TestApp.waitUntil
import com.prinolia.jcps.ui.main.Route2Activity
import com.prinolia.jcps.ui.main.RouteActivity
import com.prinolia.jcps.utils.AMapLocationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteScreenTest {

    @Before
    fun setUp() {
        TestApp.startRiding()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The bottom sheets are NestedScrollViews; BottomSheetBehavior.from throws if the view carries
     * no such behavior.
     */
    private fun Activity.sheet(id: Int) = BottomSheetBehavior.from(findViewById<NestedScrollView>(id))

    @Test
    fun routeScreenShowsTheOrderNavigatesAndDelivers() {
        // Picks up order 101 first, so the route screen has an order to show and deliver.
        TestApp.pickUp(101, "JC202612170001")
        // Starts location updates and waits for a first fix, because the distance shown below
        // depends on the device's position.
        AMapLocationUtils.instance().startLocation()
        waitUntil { AMapLocationUtils.instance().locationDataLiveData.value != null }
        val intent = Intent(app, Route2Activity::class.java).putExtra("EXTRA_KEY_ID", 101)
        val activity = Robolectric.buildActivity(Route2Activity::class.java, intent).setup().get()
        // The order's number shows once the details reply arrives, and the other fields are read
        // only after that.
        waitUntil { activity.text(R.id.tvBottomAddressPosition) == "#1" }
        // 102m is the distance from the position set in startRiding to the order's end point,
        // rounded to whole metres.
        assertEquals("102m", activity.text(R.id.tvRouteDistance))
        assertEquals("微信支付", activity.text(R.id.tvBottomDetailsPayType))
        assertEquals("￥6.00", activity.text(R.id.tvBottomDetailsPrice))
        assertEquals("在线支付36.50元", activity.text(R.id.tvBottomDetailsAmount))
        assertEquals("朝阳区阜通东大街6号 3单元801", activity.text(R.id.tvBottomAddressEnd))
        assertEquals("放门口即可", activity.text(R.id.tvBottomDetailsUserNote))

        // navigation: the top bar and the details go, the address sheet comes
        activity.findViewById<View>(R.id.tvRouteNavigation).performClick()
        // Waits for the top bar to hide. By then the address sheet is expanded and the details
        // sheet has no peek height.
        waitUntil { activity.findViewById<View>(R.id.llRouteNavigation).visibility == View.GONE }
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.sheet(R.id.nsvBottomAddressScroll).state)
        assertEquals(0, activity.sheet(R.id.nsvBottomDetailsScroll).peekHeight)

        // back while navigating asks; its confirm stops navigation
        activity.onBackPressed()
        waitUntil { TestApp.popupMessage() == "正在导航，是否退出？" }
        TestApp.answerPopup()
        waitUntil { activity.findViewById<View>(R.id.llRouteNavigation).visibility == View.VISIBLE }
        // The navigator is the shared AMapNavi instance, so its type shows the stop that the
        // screen made.
        assertEquals(-1, AMapNavi.getInstance(app).naviType)
        // Arrival is signalled by calling the callback directly, and the screen answers with a
        // toast.
        activity.onArriveDestination()
        waitUntil { TestApp.toast() == "到达目的地" }

        // contact the customer
        activity.findViewById<View>(R.id.llBottomDetailsContactClient).performClick()
        waitUntil { TestApp.popupMessage() == "联系电话：13900000001" }
        TestApp.answerPopup()
        assertEquals("tel:13900000001", TestApp.next(activity)!!.data.toString())

        // deliver: a refused camera opens nothing; then with a photo
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.tvBottomDetailsConfirmService).performClick()
        TestApp.answerPopup()
        // Refusing in the permission result starts no camera. next also skips the permission
        // request intent itself, so it returns null.
        TestApp.refusePermissions(activity)
        assertNull(TestApp.next(activity))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.tvBottomDetailsConfirmService).performClick()
        TestApp.answerPopup()
        var camera: Intent? = null
        // The camera intent can come only after the permission flow, so the wait polls for it and
        // keeps the intent it finds.
        waitUntil { TestApp.next(activity)?.also { camera = it } != null }
        val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        // The photo comes back as a camera thumbnail does, as a Bitmap under the data extra, and
        // the success popup follows.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))
        waitUntil { TestApp.popupMessage() == "辛苦了，已经成功送达" }
    }

    @Test
    fun routeActivityPlansItsRouteThenNavigates() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // RouteActivity.open needs only a host activity. The intent it starts is then built into
        // the screen, which must reach GPS navigation without further taps.
        RouteActivity.open(host)
        val started = TestApp.next(host)!!
        Robolectric.buildActivity(RouteActivity::class.java, started).setup()
        waitUntil { AMapNavi.getInstance(app).naviType == NaviType.GPS }
    }
}
