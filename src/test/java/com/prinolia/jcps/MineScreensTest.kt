/*
 * Drives the rider's own screens against the loopback rider server: the profile page and the
 * screens it links to, logout, today's income and its settlement, the settlement records, today's
 * orders with their details, and the web content screen. Each test starts from setUp's fresh,
 * logged-in state, builds a screen with Robolectric, and waits through TestApp.waitUntil for the
 * server's replies to reach the views before asserting. TestApp.next reads started screens off the
 * launching activity one intent at a time, so each click that starts a screen is followed by its
 * own read before the next click. Paging is tested by shrinking a view model's page size with
 * TestApp.limitTo and then pulling the refresh layout.
 */
package com.prinolia.jcps

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPStaticUtils
import com.prinolia.jcps.TestApp.app
import com.prinolia.jcps.TestApp.waitUntil
import com.prinolia.jcps.base.ActivityCollector
import com.prinolia.jcps.entity.OrderTodayListEntity
import com.prinolia.jcps.entity.OrderTodayListResponse
import com.prinolia.jcps.mode.vm.MineViewModel
import com.prinolia.jcps.mode.vm.TodayViewModel
import com.prinolia.jcps.ui.access.AccessActivity
import com.prinolia.jcps.ui.main.ConfigActivity
import com.prinolia.jcps.ui.mine.MineActivity
import com.prinolia.jcps.ui.mine.SettleRecordActivity
import com.prinolia.jcps.ui.mine.TodayIncomeActivity
import com.prinolia.jcps.ui.mine.TodayOrderActivity
import com.prinolia.jcps.ui.mine.TodayOrderDetailsActivity
import com.prinolia.jcps.ui.mine.UserInfoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.welvivo.network.HttpServiceResponse
import com.welvivo.network.HttpServiceStatus
import java.util.Calendar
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
class MineScreensTest {

    /**
     * Order matters here: reset clears the server's logins and the stored prefs, so login must
     * follow it, and setPosition grants the location permissions and places the device before any
     * test builds a screen.
     */
    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.setPosition(39.9930, 116.4730)
        TestApp.login()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Takes the next intent that the given activity started, skipping permission requests, and
     * checks that it targets cls. It then builds that screen from the same intent through setup,
     * so the extras it was started with reach it.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        val intent = TestApp.next(from)!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The page that the screen's web view was given as data. */
    private fun Activity.page() = shadowOf(findViewById<WebView>(R.id.wvConfigWeb)).lastLoadData?.let { String(Base64.decode(it.data, Base64.DEFAULT)) }

    /**
     * Sends a key down and then a key up for back through dispatchKeyEvent, so the press passes
     * through the screen's key handling as a hardware press does.
     */
    private fun pressBack(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun mineShowsTheRiderAndLinksToEachScreen() {
        // Delivers one order first, which the profile then counts as 1 with an income of 6 and no
        // decimals.
        TestApp.deliver(101, "JC202612170001")
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // The count comes from a network reply, so the test waits for it instead of reading it
        // right after setup.
        waitUntil { mine.text(R.id.tvMineOrderNum) == "1" }
        assertEquals("6", mine.text(R.id.tvMineOrderPrice))
        assertEquals("张师傅", mine.text(R.id.tvMineUsername))
        // the server's avatar, cropped to a circle in the view's square
        val avatar = mine.findViewById<ImageView>(R.id.ivMineUserHeads)
        // Waits until the view holds a bitmap drawable whose size equals the view's own; the safe
        // cast gives null before then, and the null check keeps the wait going.
        waitUntil { (avatar.drawable as? BitmapDrawable)?.bitmap.let { it != null && it.width == avatar.width && it.height == avatar.height } }

        // The service link first asks in a popup, and only confirming it starts the dial intent
        // whose data is the tel: URI.
        mine.click(R.id.tvMineOnlineService)
        waitUntil { TestApp.popupMessage() == "联系电话：4000001234" }
        TestApp.answerPopup()
        assertEquals("tel:4000001234", TestApp.next(mine)!!.data.toString())

        mine.click(R.id.tvMineHelpFeedback)
        val help = open(mine, ConfigActivity::class.java)
        assertEquals("帮助反馈", help.text(R.id.tvConfigTitle))
        // The page is handed to the web view as data, so its text is checked through page() once
        // the article reply has arrived.
        waitUntil { help.page()?.contains("帮助反馈") == true }
        // Each click below is read back at once through next, which consumes one started intent.
        // About us and the agreement are checked by their extras, and the other links by their
        // target class.
        mine.click(R.id.tvMineAboutUs)
        assertEquals("11", TestApp.next(mine)!!.getStringExtra("EXTRA_KEY_ID"))
        mine.click(R.id.tvMineAgreementPrivacy)
        assertEquals("https://mall.example/rider/common/get_article_details?id=14", TestApp.next(mine)!!.getStringExtra("EXTRA_KEY_URL"))
        mine.click(R.id.tvMineSettleRecord)
        assertEquals(SettleRecordActivity::class.java.name, TestApp.next(mine)!!.component!!.className)
        mine.click(R.id.llMineTodayOrder)
        assertEquals(TodayOrderActivity::class.java.name, TestApp.next(mine)!!.component!!.className)
        mine.click(R.id.llMineTodayIncome)
        assertEquals(TodayIncomeActivity::class.java.name, TestApp.next(mine)!!.component!!.className)

        // Tapping the name opens the rider's details, which a separate request fills. The test
        // therefore waits on the name before it reads the other fields in one list.
        mine.click(R.id.tvMineUsername)
        val info = open(mine, UserInfoActivity::class.java)
        waitUntil { info.text(R.id.tvUserInfoName) == "张师傅" }
        assertEquals(listOf("QS0001", "13800000001", "110101199001011234", "微信支付", "wx_zhang_0001"),
            listOf(R.id.tvUserInfoJob, R.id.tvUserInfoPhone, R.id.tvUserInfoCardId, R.id.tvUserInfoPayMode, R.id.tvUserInfoPayAccount).map { info.text(it) })
    }

    @Test
    fun logoutClearsTheRiderAndReturnsToLogin() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.click(R.id.tvMineExit)
        waitUntil { TestApp.popupMessage() == "是否退出登录？" }
        TestApp.answerPopup()
        // Confirming the exit clears the stored token, finishes the profile screen and starts the
        // login screen, in that one tap.
        assertTrue(SPStaticUtils.getString("token").isEmpty())
        assertTrue(mine.isFinishing)
        val access = open(mine, AccessActivity::class.java)
        assertEquals("登录", access.text(R.id.tvAccessTitle))
        // The login screen opened after logout starts nothing further on its own.
        assertEquals(null, TestApp.next(access))
    }

    @Test
    fun todayIncomeSettlesTheBalance() {
        TestApp.deliver(101, "JC202612170001")
        val income = Robolectric.buildActivity(TodayIncomeActivity::class.java).setup().get()
        // One delivery of 6.00 fills today's delivery income, the count and the pending balance.
        // The settled total of 128.50 matches the three records that the records test lists (12.00
        // + 30.00 + 86.50).
        waitUntil { income.text(R.id.tvTodayIncomeSettleStayPrice) == "￥6.00" }
        assertEquals(listOf("￥6.00", "1", "￥128.50"),
            listOf(R.id.tvTodayIncomeDeliveryPrice, R.id.tvTodayIncomeNum, R.id.tvTodayIncomeSettleEndPrice).map { income.text(it) })
        income.click(R.id.tvTodayIncomeSettle)
        // The confirm text carries the amount to settle, with two decimals, inside the brackets.
        waitUntil { TestApp.popupMessage()?.contains("（6.00元）") == true }
        TestApp.answerPopup()
        // Settling moves the 6.00 pending balance into the settled total (128.50 + 6.00 = 134.50),
        // and the pending amount drops to 0.00.
        waitUntil { TestApp.toast() == "结算完成" && income.text(R.id.tvTodayIncomeSettleEndPrice) == "￥134.50" }
        assertEquals("￥0.00", income.text(R.id.tvTodayIncomeSettleStayPrice))
        // A second settle with nothing pending is refused, and the refusal's message shows as a
        // toast.
        income.click(R.id.tvTodayIncomeSettle)
        TestApp.answerPopup()
        waitUntil { TestApp.toast() == "暂无可结算金额" }
    }

    /** The text of each row's [id] view. */
    private fun rows(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** Pulls the screen's refresh layout (a refresh or a load more), then waits until [list] shows [expected]. */
    private fun Activity.pull(list: RecyclerView, id: Int, expected: List<String>, pull: SmartRefreshLayout.() -> Boolean) {
        val layout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // Waits for the layout to be at rest first, so a refresh or load still running from an
        // earlier step cannot absorb this pull. The pull's Boolean result must then be true.
        waitUntil { layout.state == RefreshState.None }
        assertTrue(layout.pull())
        // Both conditions are awaited together, so the rows are read only once the layout is at
        // rest and holds exactly as many rows as expected.
        waitUntil { layout.state == RefreshState.None && list.childCount == expected.size }
        assertEquals(expected, rows(list, id))
    }

    @Test
    fun settleRecordsPageAndShowEachStatusWithTheReturnedReason() {
        val records = Robolectric.buildActivity(SettleRecordActivity::class.java).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.rvSettleRecordBody)
        // The first load shows all three records; their order and statuses come from the server's
        // reply.
        waitUntil { list.childCount == 3 }
        val status = (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.tvSettleRecordStatus) }
        assertEquals(listOf("待处理", "审核退回", "已结算"), status.map { it.text.toString() })
        // Pending, returned and settled map to the three colour resources in this order, and they
        // are compared as resolved colour ints.
        assertEquals(listOf(R.color.FF_0000FF, R.color.FF_FF0000, R.color.FF_008000).map { app.getColor(it) },
            status.map { it.currentTextColor })
        status[0].performClick()
        // One looper round lets any popup from the tap appear, and none does for a pending record.
        waitUntil { true }
        assertNull(TestApp.popup())
        // Only a returned record's status opens a popup, and it shows the reason the server
        // returned.
        status[1].performClick()
        waitUntil { TestApp.popupMessage() == "退回原因：收款账号有误" }
        TestApp.answerPopup()

        // With a page size of 2, the three records take two pages: a refresh shows the first two,
        // and a load more appends the third. Running this twice checks that a refresh after a load
        // more starts again from page one.
        TestApp.limitTo(ViewModelProvider(records)[MineViewModel::class.java], 2)
        for (round in 1..2) {
            records.pull(list, R.id.tvSettleRecordPrice, listOf("12.00", "30.00")) { autoRefresh() }
            records.pull(list, R.id.tvSettleRecordPrice, listOf("12.00", "30.00", "86.50")) { autoLoadMore() }
        }
    }

    @Test
    fun todayOrdersOpenTheirDetails() {
        TestApp.deliver(101, "JC202612170001")
        TestApp.deliver(102, "JC202612170002")
        val orders = Robolectric.buildActivity(TodayOrderActivity::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.rvTodayOrderBody)
        waitUntil { list.childCount == 2 }
        // the rider's order delivered on an earlier day is not today's
        assertEquals(listOf("订单编号 JC202612170002", "订单编号 JC202612170001"), rows(list, R.id.tvTodayOrderNo))
        // With a page size of 1, a refresh shows only the newest order, and a load more appends
        // the older one. The second round shows that a refresh resets the list after paging.
        TestApp.limitTo(ViewModelProvider(orders)[TodayViewModel::class.java], 1)
        for (round in 1..2) {
            orders.pull(list, R.id.tvTodayOrderNo, listOf("订单编号 JC202612170002")) { autoRefresh() }
            orders.pull(list, R.id.tvTodayOrderNo, listOf("订单编号 JC202612170002", "订单编号 JC202612170001")) { autoLoadMore() }
        }
        // The first row is the newest order, so its details screen must show that order's number.
        list.getChildAt(0).performClick()
        val details = open(orders, TodayOrderDetailsActivity::class.java)
        waitUntil { details.text(R.id.tvOrderDetailsSn) == "JC202612170002" }
        assertEquals("￥58.00", details.text(R.id.tvOrderDetailsActualPrice))
        assertEquals("请电话联系", details.text(R.id.tvOrderDetailsRemarks))
        val goods = details.findViewById<RecyclerView>(R.id.rvOrderDetailsBody)
        waitUntil { goods.childCount == 1 }
        // The goods row shows the name and the quantity separated by a tab, then the line's price.
        // TestApp.texts skips blank and hidden views.
        assertEquals(listOf("牛奶\tx4", "￥58.00"), TestApp.texts(goods.getChildAt(0)))

        // an afternoon delivery shows on the 24-hour clock
        val afternoon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 15); set(Calendar.MINUTE, 30) }.timeInMillis / 1000
        // Sets the view model's LiveData directly with a success reply, without the server, so the
        // list redraws with this single entry.
        ViewModelProvider(orders)[TodayViewModel::class.java].orderTodayListLiveData.value = HttpServiceResponse<OrderTodayListResponse>().apply {
            statusCode = HttpServiceStatus.Status.SUCCESS
            httpData = OrderTodayListResponse(listOf(OrderTodayListEntity("b", "JC1", "5.00", afternoon, "a", 9)))
        }
        // Hour 15 must show as 15:30, not 3:30.
        waitUntil { rows(list, R.id.tvTodayTime) == listOf("15:30") }
    }

    @Test
    fun configShowsContentAndStepsBackThroughItsPages() {
        // A plain host activity starts the config screen, so next(host) reads exactly the intents
        // that the two helpers start.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val notice = "<p style=\"color:#e00\">今日暂停配送 100%</p>"
        // The notice holds quotes, # and %, and page() must give it back unchanged after Base64
        // decoding.
        ConfigActivity.openContent(host, "公告", notice)
        val content = open(host, ConfigActivity::class.java)
        assertEquals("公告", content.text(R.id.tvConfigTitle))
        assertEquals(notice, content.page())

        // openUrl makes the screen load the URL itself instead of data.
        ConfigActivity.openUrl(host, "用户协议", "https://mall.example/a")
        val page = open(host, ConfigActivity::class.java)
        val web = page.findViewById<WebView>(R.id.wvConfigWeb)
        assertEquals("https://mall.example/a", shadowOf(web).lastLoadedUrl)
        // the page's own link, followed inside the web view
        shadowOf(web).pushEntryToHistory("https://mall.example/a")
        shadowOf(web).pushEntryToHistory("https://mall.example/b")
        // With two history entries, the first back goes back inside the web view (one goBack call)
        // and leaves the screen open; the second back finishes it.
        pressBack(page)
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals(false, page.isFinishing)
        pressBack(page)
        assertTrue(page.isFinishing)
        ActivityCollector.finishAll()
    }
}
