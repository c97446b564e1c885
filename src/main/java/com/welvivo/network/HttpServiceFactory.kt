/*
 * Builds the app's network clients: Retrofit service proxies with Gson and RxJava2 support, and
 * raw OkHttp WebSocket connections. Both paths start from client(), which sets 30-second connect,
 * read and write timeouts. Only the Retrofit path may add LoggingInterceptor, and only in debug
 * builds. Each create call builds a new OkHttpClient, so no connection pool or dispatcher is
 * shared between them.
 */
package com.welvivo.network

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 初始化网络连接基础配置
 */
object HttpServiceFactory {

    /**
     * 获取OkHttpClient客户端，设置超时等配置
     */
    private fun client(isInterceptor: Boolean = true): OkHttpClient.Builder {
        return OkHttpClient.Builder().apply {
            //设置连接超时时间
            connectTimeout(30, TimeUnit.SECONDS)
            //设置读取数据超时
            readTimeout(30, TimeUnit.SECONDS)
            //设置写入数据超时
            writeTimeout(30, TimeUnit.SECONDS)
            //调试模式下添加日志拦截器
            if (isInterceptor && AppUtils.isAppDebug()) addInterceptor(LoggingInterceptor())
        }
    }

    /**
     * 构建请求对应的接口消息
     * [ApiService] 为接口类集合
     * [baseUrl] 为接口服务器地址
     */
    fun <ApiService> create(service: Class<ApiService>, baseUrl: String) = Retrofit.Builder().run {
        // The explicit client replaces Retrofit's default OkHttpClient, so the timeouts and
        // logging apply to every service call.
        client(true).build().let { client(it) }
        baseUrl(baseUrl)
        addConverterFactory(GsonConverterFactory.create())
        addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        build()
    }.create(service)

    /**
     * 开启WebSocket连接
     */
    fun create(listener: WebSocketListener, wsUrl: String): WebSocket {
        return Request.Builder().url(wsUrl).build().let {
            // newWebSocket returns at once and connects in the background; open, message and
            // failure events arrive on listener.
            client(false).build().newWebSocket(it, listener)
        }
    }

    /**
     * OkHttp日志拦截器
     */
    class LoggingInterceptor : Interceptor {
        private val mediaType = "application/octet-stream".toMediaTypeOrNull()!!
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val t1 = System.nanoTime()
            val buffer = Buffer()
            // Only bodies that are not octet-stream are copied into the buffer for logging, so
            // binary uploads are not read into memory; a request without a body logs an empty JSON
            // string.
            request.body?.run { if (contentType() != mediaType) writeTo(buffer) }
            LogUtils.e(String.format(
                Locale.CHINA,
                "发送请求:%s%n请求JSON:%s",
                request.url,
                if (request.body?.contentType() == mediaType) "This is the file upload"
                else buffer.readUtf8()))

            val response = chain.proceed(request)

            val t2 = System.nanoTime()

            val string: String

            // peekBody copies at most 1048576 bytes (1 MiB) and leaves the real body unread for
            // the caller; longer bodies are logged truncated.
            val responseBody = response.peekBody(1048576)

            if (responseBody.contentType() == mediaType) string = "This is the file download"
            else {
                string = responseBody.string()
            }

            // Elapsed time is nanoseconds divided by 1e6, so 12,345,678 ns prints as 12.3ms; it
            // covers the whole downstream chain, network included.
            LogUtils.e(String.format(
                Locale.CHINA,
                "接收响应:%s%n请求时间:%.1fms%n报文信息:%s返回JSON:%s",
                response.request.url,
                (t2 - t1) / 1e6,
                response.headers,
                string))

            return response
        }
    }

    /**
     * OkHttp自定义请求拦截器
     */
    class SigningInterceptor : Interceptor {
        /**
         * The first proceed sends the request unchanged and its response is closed unused. Only
         * the second, which carries the token header, is returned.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            //请求未附带拦截参数进行请求
            chain.proceed(chain.request().newBuilder().build()).close()

            //重新请求
            val request = chain.request()
                    .newBuilder()
                    .addHeader("token", "YOUR_TOKEN")
                    .build()
            // addHeader appends rather than replaces, so a token header already on the request
            // stays alongside this one.
            return chain.proceed(request)
        }
    }
}
