/*
 * Robolectric tests of rules below the screens: the stored user record, the WebSocket helper's
 * parsing and reconnect, view models that need a location, and the pickup fragment's scan-result
 * filter. They also cover image-upload failure and paged list loading. The tests call view models
 * and singletons directly and wait on their LiveData, with TestApp supplying the login, the orders
 * and the server.
 */
package com.prinolia.jcps

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.prinolia.jcps.TestApp.app
import com.prinolia.jcps.TestApp.server
import com.prinolia.jcps.TestApp.waitUntil
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.entity.PhotoResponse
import com.prinolia.jcps.entity.SocketRequest
import com.prinolia.jcps.mode.BaseManager
import com.prinolia.jcps.mode.vm.MainViewModel
import com.prinolia.jcps.mode.vm.MineViewModel
import com.prinolia.jcps.mode.vm.TodayViewModel
import com.prinolia.jcps.ui.main.MainActivity
import com.prinolia.jcps.ui.main.MainPickupFragment
import com.prinolia.jcps.utils.AMapLocationUtils
import com.prinolia.jcps.utils.HttpWebSocketUtils
import com.welvivo.network.HttpServiceException
import com.welvivo.network.HttpServiceStatus
import com.welvivo.network.SubscribeListener
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRulesTest {

    @Before
    fun setUp() {
        TestApp.reset()
    }

    @Test
    fun storedUserIsReadBackAndBadJsonGivesNull() {
        TestApp.login()
        // userInfo() is read from the JSON stored under userInfo. A stored value that isn't JSON
        // makes it return null instead of throwing.
        assertEquals("张师傅", BaseApplication.userInfo()!!.userinfo.nickname)
        SPStaticUtils.put("userInfo", "{not json")
        assertNull(BaseApplication.userInfo())
    }

    @Test
    fun webSocketParsesPushesDropsJunkAndReconnectsAfterAFailure() {
        TestApp.login()
        val socket = HttpWebSocketUtils.instance()
        val request = SocketRequest(action = "send_order_list", lat = "39.9930", lng = "116.4730")
        // The previous value is kept so the wait can tell a fresh push, compared by identity, from
        // one already there.
        val before = socket.socketLiveData.value
        socket.send(GsonUtils.toJson(request))
        waitUntil { socket.socketLiveData.value.let { it !== before && it?.action == "send_order_list" && it.code == 200 } }
        val pushed = socket.socketLiveData.value!!
        // The reply to send_order_list carries the order list as its data, three orders here.
        assertEquals(3, (pushed.data as List<*>).size)

        val webSocket = okhttp3.OkHttpClient().newWebSocket(
            okhttp3.Request.Builder().url(server.wsUrl).build(), object : okhttp3.WebSocketListener() {})
        // A message that isn't JSON is dropped, so the LiveData still holds the very same object.
        socket.onMessage(webSocket, "<html>")
        waitUntil { true }
        assertTrue(socket.socketLiveData.value === pushed)

        // After onFailure, a later send still reaches the server and brings a new push, so the
        // helper is expected to reconnect by itself.
        socket.onFailure(webSocket, java.io.IOException("reset"), null)
        socket.send(GsonUtils.toJson(request))
        waitUntil { socket.socketLiveData.value !== pushed }
        assertEquals("send_order_list", socket.socketLiveData.value!!.action)
    }

    @Test
    fun listsAndPositionNeedALocation() {
        TestApp.login()
        val viewModel = MainViewModel(app)
        viewModel.orderListPickUp()
        viewModel.orderListTask()
        viewModel.sendLocation(mapOf("lat" to "39.9930"))
        waitUntil { true }
        // Without a location fix, neither list load posts anything. A position without lng is not
        // recorded on the server either.
        assertNull(viewModel.orderPickupLiveData.value)
        assertNull(server.position(1))

        // With both lat and lng the server records the pair. A location from AMapLocationUtils
        // then lets orderListPickUp succeed.
        viewModel.sendLocation(mapOf("lat" to "39.9930", "lng" to "116.4730"))
        waitUntil { server.position(1) == 39.9930 to 116.4730 }
        TestApp.setPosition(39.9930, 116.4730)
        AMapLocationUtils.instance().startLocation()
        waitUntil { AMapLocationUtils.instance().locationDataLiveData.value != null }
        viewModel.orderListPickUp()
        waitUntil { viewModel.orderPickupLiveData.value?.statusCode == HttpServiceStatus.Status.SUCCESS }
    }

    @Test
    fun pickupResultNeedsItsRequestCodeTheCodeAndATappedOrder() {
        TestApp.login()
        TestApp.pickUp(101, "JC202612170001")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = screen.get().supportFragmentManager.fragments.filterIsInstance<MainPickupFragment>().single()
        val scanned = Intent().putExtra("code", "JC202612170001")
        // Each call lacks one condition. The first has request code 1 and the order's code, but no
        // order was tapped. The others use request code 2, carry no code extra, or are cancelled.
        // None of them may set baseWithdrawalLiveData.
        fragment.onActivityResult(1, Activity.RESULT_OK, scanned)
        fragment.onActivityResult(2, Activity.RESULT_OK, scanned)
        fragment.onActivityResult(1, Activity.RESULT_OK, Intent())
        fragment.onActivityResult(1, Activity.RESULT_CANCELED, scanned)
        waitUntil { true }
        assertNull(fragment.viewModel.baseWithdrawalLiveData.value)
        screen.destroy()
    }

    /**
     * Records whichever callback fires, so a test can assert one and the absence of the other.
     */
    private class Upload : SubscribeListener<PhotoResponse> {
        var url: String? = null
        var failure: Throwable? = null
        override fun onSuccess(resp: PhotoResponse) { url = resp.data.url }
        override fun onFailure(throwable: Throwable) { failure = throwable }
    }

    @Test
    fun uploadReportsAFailure() {
        val failed = Upload()
        // The path names a file that is not in the cache directory. The failure arrives as a
        // ResponseException with the UNKNOWN code and no URL.
        BaseManager().uploadImage(File(app.cacheDir, "missing.png").path, failed)
        waitUntil { failed.failure != null }
        assertEquals(HttpServiceException.ResponseException.ERROR.UNKNOWN.code, (failed.failure as HttpServiceException.ResponseException).code)
        assertNull(failed.url)
    }

    @Test
    fun pagingRefreshesFromPageOneLoadsMoreAndRetriesAFailedPage() {
        TestApp.login()
        TestApp.deliver(101, "JC202612170001")
        TestApp.deliver(102, "JC202612170002")
        // With limitTo set to 1, each page holds one order, as the loads below show.
        val today = TodayViewModel(app).apply { TestApp.limitTo(this, 1) }
        fun load(more: Boolean): List<String>? {
            today.orderLog(more)
            // Waits for any status past START, then clears the LiveData so the next load's wait
            // cannot see this result.
            waitUntil { today.orderTodayListLiveData.value?.statusCode.let { it != null && it != HttpServiceStatus.Status.START } }
            val value = today.orderTodayListLiveData.value!!
            today.orderTodayListLiveData.value = null
            if (value.statusCode == HttpServiceStatus.Status.FAILURE) return null
            assertEquals(more, value.httpData!!.loadMore)
            return value.httpData!!.data.map { it.order_sn }
        }
        // Trace: a refresh gives the second delivered order. Load-more with an expired token
        // fails. With the token restored, the retry gives the first order, so the failed page was
        // not skipped. One more load gives nothing, and a new refresh starts again from the second
        // order.
        assertEquals(listOf("JC202612170002"), load(false))
        val token = BaseApplication.userToken()
        SPStaticUtils.put("token", "expired")
        assertNull(load(true))
        SPStaticUtils.put("token", token)
        assertEquals(listOf("JC202612170001"), load(true))
        assertEquals(emptyList<String>(), load(true))
        assertEquals(listOf("JC202612170002"), load(false))

        val mine = MineViewModel(app).apply { TestApp.limitTo(this, 1) }
        // After one cashAdd, cashLog(true) returns one record with loadMore false.
        mine.cashAdd()
        waitUntil { mine.baseSettleLiveData.value?.statusCode == HttpServiceStatus.Status.SUCCESS }
        mine.cashLog(true)
        waitUntil { mine.settleDataLiveData.value?.statusCode == HttpServiceStatus.Status.SUCCESS }
        assertEquals(false, mine.settleDataLiveData.value!!.httpData!!.loadMore)
        assertEquals(1, mine.settleDataLiveData.value!!.httpData!!.data.size)
    }
}
