/*
 * Turns any Throwable from a network call into a ResponseException carrying a numeric code and a
 * Chinese message for display. Known transport failures map to fixed codes from the ERROR enum. A
 * Retrofit HttpException keeps its HTTP status as the code and gets a message picked with the
 * HTTP_ constants. Anything else gets the UNKNOWN code with the original message.
 */
package com.welvivo.network

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import retrofit2.HttpException

/**
 * 异常处理工具类，当异常发生时返回自定义异常信息
 */
object HttpServiceException {

    /**
     * code holds either an ERROR enum code or a raw HTTP status, depending on which branch of
     * handleThrowable built it.
     */
    class ResponseException(val code: Int, message: String?) : Exception(message) {
        /**
         * 异常类型及对应代码
         */
        enum class ERROR(val code: Int) {
            /**
             * 网络连接异常
             */
            CONNECT(0xff),

            /**
             * 加密证书异常
             */
            SSL(0xff00),

            /**
             * 主机未知异常
             */
            HOST(0xffff),

            /**
             * 连接超时异常
             */
            TIMEOUT(0xff0000),

            /**
             * 未知异常
             */
            UNKNOWN(0xff00ff),

            /**
             * 解析异常
             */
            PARSE(0xffff00)
        }
    }

    /**
     * Branches are tried from top to bottom and also match subclasses, so for example
     * SSLHandshakeException takes the SSL branch.
     */
    fun handleThrowable(throwable: Throwable): ResponseException = when (throwable) {
        is ConnectException -> ResponseException(ResponseException.ERROR.CONNECT.code, "连接错误")
        is SSLException -> ResponseException(ResponseException.ERROR.SSL.code, "证书认证错误")
        is SocketTimeoutException, is TimeoutException -> ResponseException(ResponseException.ERROR.TIMEOUT.code, "连接超时")
        is UnknownHostException -> ResponseException(ResponseException.ERROR.HOST.code, "主机域名未知")
        is JsonParseException -> ResponseException(ResponseException.ERROR.PARSE.code, "数据错误，解析失败")
        is HttpException -> ResponseException(throwable.code(), "网络错误：" + when (throwable.code()) {
            HTTP_400 -> "错误请求"
            HTTP_401 -> "未授权"
            HTTP_403 -> "禁止"
            HTTP_404 -> "未找到"
            HTTP_405 -> "方法禁用"
            HTTP_406 -> "不接受"
            HTTP_407 -> "需要代理授权"
            HTTP_408 -> "请求超时"
            HTTP_409 -> "冲突"
            HTTP_410 -> "已删除"
            HTTP_411 -> "需要有效长度"
            HTTP_412 -> "未满足前提条件"
            HTTP_413 -> "请求实体过大"
            HTTP_414 -> "请求的URI过长"
            HTTP_415 -> "不支持的媒体类型"
            HTTP_416 -> "请求范围不符合要求"
            HTTP_417 -> "未满足期望值"

            HTTP_500 -> "服务器内部错误"
            HTTP_501 -> "服务器不具备完成请求的功能"
            HTTP_502 -> "错误网关"
            HTTP_503 -> "服务不可用"
            HTTP_504 -> "网关超时"
            HTTP_505 -> "HTTP版本不受支持"
            else -> "Http未知错误:${throwable.code()},${throwable.message}".trimIndent()
        })
        else -> ResponseException(ResponseException.ERROR.UNKNOWN.code, throwable.message)
    }

    //异常代码
    const val HTTP_400 = 400//错误请求
    const val HTTP_401 = 401//未授权
    const val HTTP_403 = 403//禁止
    const val HTTP_404 = 404//未找到
    const val HTTP_405 = 405//方法禁用
    const val HTTP_406 = 406//不接受
    const val HTTP_407 = 407//需要代理授权
    const val HTTP_408 = 408//请求超时
    /**
     * No 402 constant exists, so a 402 status takes the else branch.
     */
    const val HTTP_409 = 409//冲突

    const val HTTP_410 = 410//已删除
    const val HTTP_411 = 411//需要有效长度
    const val HTTP_412 = 412//未满足前提条件
    const val HTTP_413 = 413//请求实体过大
    const val HTTP_414 = 414//请求的URI过长
    const val HTTP_415 = 415//不支持的媒体类型
    const val HTTP_416 = 416//请求范围不符合要求
    const val HTTP_417 = 417//未满足期望值

    /**
     * Only 500 to 505 are named; any other 5xx status also takes the else branch.
     */
    const val HTTP_500 = 500//服务器内部错误
    const val HTTP_501 = 501//服务器不具备完成请求的功能
    const val HTTP_502 = 502//错误网关
    const val HTTP_503 = 503//服务不可用
    const val HTTP_504 = 504//网关超时
    const val HTTP_505 = 505//HTTP版本不受支持
}
