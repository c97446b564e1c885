package com.welvivo.network

/**
 * 接口返回数据的基类：code 为 200 时请求成功，否则 msg 为服务器的提示信息
 */
open class HttpServiceData {
    val code: Int = 0
    val msg: String? = null
}
