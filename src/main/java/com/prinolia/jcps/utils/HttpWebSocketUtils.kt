/*
 * Holds one shared WebSocket connection, opened as soon as instance() first creates the object,
 * and republishes each incoming text frame that parses as SocketResponse through socketLiveData.
 * Outgoing text goes through send(), which reopens the connection when the reference has been
 * cleared. On failure the socket is closed and its reference cleared, so the next send() dials
 * again; nothing reconnects on its own.
 */
package com.prinolia.jcps.utils

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.prinolia.jcps.entity.SocketResponse
import com.welvivo.network.HttpServiceFactory
import com.welvivo.network.HttpServiceResponse
import java.util.Locale
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * 类的功能描述：WebSocket工具类
 */
class HttpWebSocketUtils : WebSocketListener() {

    companion object {
        @Volatile
        private var mHttpWebSocketUtils: HttpWebSocketUtils? = null
        // The WebSocket address, from the setting jcps.ws.url when it is given.
        private var mWsUrl = System.getProperty("jcps.ws.url", "wss://shop.example/wss")

        fun instance(): HttpWebSocketUtils {
            if (mHttpWebSocketUtils == null) {
                synchronized(HttpWebSocketUtils::class.java) {
                    if (mHttpWebSocketUtils == null) {
                        mHttpWebSocketUtils = HttpWebSocketUtils()
                    }
                }
            }
            return mHttpWebSocketUtils!!
        }
    }

    //WebSocket
    private var mWebSocketListener: WebSocketListener? = null
    private var mWebSocket: WebSocket? = null
    //WebSocket数据
    val socketLiveData = MutableLiveData<SocketResponse>()
    //WebSocket派单数据
    val socketOrderLiveData = MutableLiveData<HttpServiceResponse<SocketResponse>>()

    init {
        connect()
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        LogUtils.e(String.format(Locale.CHINA, "onOpen:%s", "WebSocket 已开启"))
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        val socketResponse: SocketResponse = try {
            GsonUtils.fromJson(text, SocketResponse::class.java)
        } catch (e: Exception) {
            // A frame that is not valid SocketResponse JSON is dropped without being posted or
            // logged.
            return
        }
        // postValue is used because OkHttp delivers listener callbacks off the main thread; if
        // several frames arrive before the main thread runs, observers see only the last one.
        socketLiveData.postValue(socketResponse)
        LogUtils.e(String.format(Locale.CHINA, "onMessage:%s", "WebSocket 成功:${GsonUtils.toJson(socketResponse)}"))
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        close()
        mWebSocketListener?.onFailure(webSocket, t, response)
        LogUtils.e(String.format(Locale.CHINA, "onFailure:%s", "WebSocket 异常:${t.message}"))
    }

    /**
     * 连接
     */
    private fun connect(): WebSocket? {
        if (mWebSocket == null) {
            mWebSocket = HttpServiceFactory.create(this, mWsUrl)
        }
        return mWebSocket
    }

    /**
     * 发送消息
     */
    fun send(text: String) {
        if (mWebSocket == null) {
            connect()
        }
        mWebSocket?.send(text)
    }

    /**
     * 强制关闭
     */
    fun cancel() {
        // Drops the connection at once, without a close handshake; the field keeps pointing at the
        // cancelled socket.
        mWebSocket?.cancel()
    }

    /**
     * 中断
     */
    private fun close() {
        // 1000 is the normal-closure code of the WebSocket protocol; clearing the field is what
        // lets send() reconnect.
        mWebSocket?.close(1000, null)
        mWebSocket = null
    }

}
