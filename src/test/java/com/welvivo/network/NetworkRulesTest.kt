/*
 * Checks the network module's rules one at a time, mostly without the app. It covers the signing
 * interceptor, replies with a non-200 code becoming failures, transport and HTTP errors mapping to
 * codes and texts, a response holder's status tip, the LiveData-posting subscriber, and the
 * logging interceptor. The interceptors run inside a plain OkHttpClient against a MockWebServer,
 * and the other parts are called directly with JSON that Gson parses into HttpServiceData.
 */
package com.welvivo.network

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import com.welvivo.network.HttpServiceException.ResponseException.ERROR
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    private fun data(json: String) = Gson().fromJson(json, HttpServiceData::class.java)

    /**
     * Keeps the last success or failure it was given, so a test can assert that only one of them
     * happened.
     */
    private class Recorder : SubscribeListener<HttpServiceData> {
        var success: HttpServiceData? = null
        var failure: Throwable? = null
        override fun onSuccess(resp: HttpServiceData) { success = resp }
        override fun onFailure(throwable: Throwable) { failure = throwable }
    }

    @Test
    fun signingSendsTheTokenAndFreesTheConnectionOfTheUnsignedReply() {
        // Two replies are queued for a single call. The server's two recorded requests show that
        // the interceptor sends the request unsigned first and then again with the token.
        val server = MockWebServer().apply { repeat(2) { enqueue(MockResponse().setBody("ok")) } }
        val client = OkHttpClient.Builder().addInterceptor(HttpServiceFactory.SigningInterceptor()).build()
        client.newCall(Request.Builder().url(server.url("/")).build()).execute().use { assertEquals("ok", it.body!!.string()) }
        assertNull(server.takeRequest().getHeader("token"))
        assertEquals("YOUR_TOKEN", server.takeRequest().getHeader("token"))
        // One pooled connection means the first reply was closed and its connection reused; a
        // reply left open would have needed a second connection.
        assertEquals(1, client.connectionPool.connectionCount())
        server.shutdown()
    }

    @Test
    fun onlyCode200IsSuccessOtherCodesFailWithTheServersMessage() {
        val ok = Recorder()
        val reply = data("""{"code":200,"msg":"成功"}""")
        // onSuccess goes by the reply's code: code 200 passes the same object through unchanged.
        HttpServiceSubscribe(ok).onSuccess(reply)
        assertSame(reply, ok.success)
        assertNull(ok.failure)

        val refused = Recorder()
        // Any other code becomes a failure that carries the server's code and msg, and the
        // listener's onSuccess is not called.
        HttpServiceSubscribe(refused).onSuccess(data("""{"code":401,"msg":"请先登录"}"""))
        assertNull(refused.success)
        val failure = refused.failure as HttpServiceException.ResponseException
        assertEquals(401, failure.code)
        assertEquals("请先登录", failure.message)
    }

    @Test
    fun transportErrorsMapToTheirCodesAndTexts() {
        fun map(t: Throwable) = HttpServiceException.handleThrowable(t).let { it.code to it.message }
        assertEquals(ERROR.CONNECT.code to "连接错误", map(ConnectException("refused")))
        assertEquals(ERROR.HOST.code to "主机域名未知", map(UnknownHostException("mall.example")))
        assertEquals(ERROR.TIMEOUT.code to "连接超时", map(SocketTimeoutException()))
        assertEquals(ERROR.SSL.code to "证书认证错误", map(SSLException("bad cert")))
        assertEquals(ERROR.PARSE.code to "数据错误，解析失败", map(JsonParseException("bad json")))
        // HTTP errors keep their status as the code. Known statuses get a fixed text, while an
        // unlisted one such as 418 adds its code and the HttpException's own message.
        assertEquals(404 to "网络错误：未找到", map(httpError(404)))
        assertEquals(503 to "网络错误：服务不可用", map(httpError(503)))
        assertEquals(418 to "网络错误：Http未知错误:418,HTTP 418 Response.error()", map(httpError(418)))
        // Any other throwable falls to UNKNOWN with its own message, which is null when it has
        // none.
        assertEquals(ERROR.UNKNOWN.code to "oops", map(IllegalStateException("oops")))
        assertEquals(ERROR.UNKNOWN.code to null, map(IllegalStateException()))
    }

    /**
     * An HTTP error with an empty body, as Retrofit raises for a failed status. Response.error
     * supplies the message that the 418 case expects.
     */
    private fun httpError(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))

    @Test
    fun statusTipFollowsTheStatus() {
        // A new response starts in START with its own tip. FAILURE with no throwable gives a
        // generic text, and once a throwable is set, its message becomes the tip.
        val response = HttpServiceResponse<HttpServiceData>()
        assertEquals("开始请求", response.statusTip)
        response.statusCode = HttpServiceStatus.Status.SUCCESS
        assertEquals("请求成功", response.statusTip)
        response.statusCode = HttpServiceStatus.Status.FAILURE
        assertEquals("未知错误", response.statusTip)
        response.throwable = IllegalStateException("连接错误")
        assertEquals("连接错误", response.statusTip)
    }

    @Test
    fun viewModelSubscribePostsStartSuccessAndFailure() {
        val liveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()
        val seen = mutableListOf<HttpServiceStatus.Status>()
        // observeForever needs no lifecycle owner, so every value delivered to the LiveData is
        // recorded in seen.
        liveData.observeForever { seen.add(it.statusCode) }
        val subscribe = ViewModelSubscribe(liveData)
        subscribe.onStart()
        // The looper is idled after each call, so any value posted to the main thread is delivered
        // before the next call. The final list shows the three states in call order.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val reply = data("""{"code":200,"msg":"成功"}""")
        subscribe.onSuccess(reply)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertSame(reply, liveData.value!!.httpData)
        val error = IllegalStateException("x")
        subscribe.onFailure(error)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertSame(error, liveData.value!!.throwable)
        assertEquals(listOf(HttpServiceStatus.Status.START, HttpServiceStatus.Status.SUCCESS, HttpServiceStatus.Status.FAILURE), seen)
    }

    @Test
    fun loggingInterceptorLeavesTheBodyToTheCaller() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"code":200}"""))
        // Port 0 on the loopback address lets the system pick a free port.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0)
        val client = OkHttpClient.Builder().addInterceptor(HttpServiceFactory.LoggingInterceptor()).build()
        // The body is read after the logging interceptor has run, and getting the full JSON shows
        // that logging did not consume it.
        val body = client.newCall(Request.Builder().url(server.url("/rider/x")).build()).execute().body!!.string()
        assertEquals("""{"code":200}""", body)
        server.shutdown()
    }
}
