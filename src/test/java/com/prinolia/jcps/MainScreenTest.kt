/*
 * Robolectric tests of MainActivity's three order pages through an order's life: grab it, contact
 * the customer, scan to pick up, navigate, then photograph to deliver. TestApp.startRiding()
 * prepares each test. Helpers reach each ViewPager page's RecyclerView and its rows, and the tests
 * wait on list counts, tab labels, popups and toasts as the server answers.
 */
package com.prinolia.jcps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prinolia.jcps.TestApp.app
import com.prinolia.jcps.TestApp.server
import com.prinolia.jcps.TestApp.waitUntil
import com.prinolia.jcps.ui.main.MainActivity
import com.prinolia.jcps.ui.main.Route2Activity
import com.yxing.ScanCodeActivity
import com.prinolia.jcps.mode.vm.MainViewModel
import com.welvivo.network.HttpServiceStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        TestApp.startRiding()
    }

    /**
     * Takes pager children in page order: index 0 is the task list, 1 pickup and 2 delivery, as
     * the asserts use them.
     */
    private fun Activity.page(index: Int): RecyclerView =
        (findViewById<ViewPager>(R.id.vpMainBody).getChildAt(index)).findViewById(R.id.rvMainBody)

    /**
     * Throws if the row isn't laid out, so callers wait on count() before reading rows.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    private fun RecyclerView.count() = adapter!!.itemCount

    @Test
    fun grabPickUpAndDeliverAnOrder() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        val task = activity.page(0)
        // The first row shows its number, shop and customer addresses, distance and the grab
        // button.
        waitUntil { task.count() == 3 }
        assertEquals(listOf("#1", "朝阳区望京街10号 鲜果铺", "朝阳区阜通东大街6号 3单元801", "102m", "立即抢单"), TestApp.texts(task.row(0)))
        // Waits for the rider's position to reach the server before the grab.
        waitUntil { server.position(1) != null }

        // grab: the popup's confirm shows the pickup tab; lists and counts refresh
        task.row(0).findViewById<TextView>(R.id.tvTaskReceiveOrder).performClick()
        waitUntil { TestApp.popupMessage()?.startsWith("接单成功") == true }
        TestApp.answerPopup()
        // Confirming the success popup leaves the pager on index 1. The tab label is awaited
        // separately from the list counts.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.vpMainBody).currentItem)
        val pickup = activity.page(1)
        waitUntil { task.count() == 2 && pickup.count() == 1 }
        waitUntil { activity.findViewById<RadioButton>(R.id.rbMainPickup).text == "待取货(1)" }

        // the tabs and the radio buttons stay in step
        activity.findViewById<RadioButton>(R.id.rbMainGive).performClick()
        // rbMainGive maps to page index 2, and setting page 1 checks rbMainPickup.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.vpMainBody).currentItem)
        activity.findViewById<ViewPager>(R.id.vpMainBody).currentItem = 1
        assertTrue(activity.findViewById<RadioButton>(R.id.rbMainPickup).isChecked)

        // contact the customer
        pickup.row(0).findViewById<TextView>(R.id.tvPickupContactClient).performClick()
        waitUntil { TestApp.popupMessage() == "联系电话：13900000001" }
        TestApp.answerPopup()
        // Confirming the phone popup starts an intent whose data is a tel: URI with the same
        // number.
        assertEquals("tel:13900000001", TestApp.next(activity)!!.data.toString())

        // pick up with a wrong code, then the order's code
        pickup.row(0).findViewById<TextView>(R.id.tvPickupConfirmOrder).performClick()
        val scan = TestApp.next(activity)!!
        // Pickup first opens the scanner. A scanned code that isn't the order's gives the mismatch
        // toast and leaves the order in place.
        assertEquals(ScanCodeActivity::class.java.name, scan.component!!.className)
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("code", "JC000"))
        waitUntil { TestApp.toast() == "取货码与订单不符" }
        pickup.row(0).findViewById<TextView>(R.id.tvPickupConfirmOrder).performClick()
        shadowOf(activity).receiveResult(TestApp.next(activity), Activity.RESULT_OK, Intent().putExtra("code", "JC202612170001"))
        waitUntil { TestApp.popupMessage()?.startsWith("取货完成") == true }
        // Declining the follow-up popup still moves the order from the pickup list to the delivery
        // list.
        TestApp.answerPopup(false)
        val give = activity.page(2)
        waitUntil { pickup.count() == 0 && give.count() == 1 }
        waitUntil { activity.findViewById<RadioButton>(R.id.rbMainGive).text == "待送达(1)" }

        // navigate opens the route screen for the order
        give.row(0).findViewById<android.view.View>(R.id.ivGiveNavigation).performClick()
        val route = TestApp.next(activity)!!
        assertEquals(Route2Activity::class.java.name, route.component!!.className)
        // The route intent names the order by its id extra.
        assertEquals(101, route.getIntExtra("EXTRA_KEY_ID", 0))

        // deliver: photo from the camera, uploaded, then reported
        give.row(0).findViewById<TextView>(R.id.tvGiveConfirmService).performClick()
        TestApp.answerPopup()
        var camera: Intent? = null
        waitUntil { TestApp.next(activity)?.also { camera = it } != null }
        // The delivery confirm leads to a camera capture intent. The returned thumbnail in the
        // data extra ends in the delivered popup and an empty delivery tab.
        assertEquals("android.media.action.IMAGE_CAPTURE", camera!!.action)
        val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))
        waitUntil { TestApp.popupMessage() == "辛苦了，已经成功送达" }
        waitUntil { give.count() == 0 && activity.findViewById<RadioButton>(R.id.rbMainGive).text == "待送达(0)" }

        // an order that is no longer open: the server's refusal
        assertEquals("#2", TestApp.texts(task.row(0))[0])
        // A separate MainViewModel grabs order 102 first, so this screen's grab of that order is
        // refused with the already-taken toast.
        val elsewhere = MainViewModel(app).apply { orderReceiving("102") }
        waitUntil { elsewhere.baseReceivingLiveData.value?.statusCode == HttpServiceStatus.Status.SUCCESS }
        task.row(0).findViewById<TextView>(R.id.tvTaskReceiveOrder).performClick()
        waitUntil { TestApp.toast() == "该订单已被抢" }
        screen.destroy()
    }

    @Test
    fun deliveryGoesToTheConfirmedOrderOnceTheCameraIsAllowed() {
        // Both orders start ready for delivery, so the delivery tab has two rows.
        TestApp.pickUp(101, "JC202612170001")
        TestApp.pickUp(102, "JC202612170002")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        activity.findViewById<RadioButton>(R.id.rbMainGive).performClick()
        val give = activity.page(2)
        waitUntil { give.count() == 2 }
        val kept = TestApp.texts(give.row(0))[0]

        // a refused camera opens nothing
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        give.row(1).findViewById<TextView>(R.id.tvGiveConfirmService).performClick()
        TestApp.answerPopup()
        // The permission request is answered only after the confirm popup, and no intent follows
        // the refusal.
        TestApp.refusePermissions(activity)
        assertNull(TestApp.next(activity))

        // the second row's order is delivered, though the first row is tapped meanwhile
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        give.row(1).findViewById<TextView>(R.id.tvGiveConfirmService).performClick()
        TestApp.answerPopup()
        var camera: Intent? = null
        waitUntil { TestApp.next(activity)?.also { camera = it } != null }
        give.row(0).findViewById<TextView>(R.id.tvGiveContactClient).performClick()
        waitUntil { TestApp.popupMessage()?.startsWith("联系电话") == true }
        TestApp.answerPopup(false)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)))
        waitUntil { TestApp.popupMessage() == "辛苦了，已经成功送达" }
        waitUntil { give.count() == 1 }
        // The order left is row 0's, so the camera result went to row 1's order even after row 0's
        // contact popup.
        assertEquals(kept, TestApp.texts(give.row(0))[0])
        screen.destroy()
    }
}
