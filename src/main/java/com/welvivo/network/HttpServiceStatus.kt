package com.welvivo.network

interface HttpServiceStatus {
    enum class Status{
        START, SUCCESS, FAILURE
    }
    var statusCode: HttpServiceStatus.Status
    var throwable: Throwable?

    val statusTip: String
    get() = when(statusCode){
        HttpServiceStatus.Status.START -> "开始请求"
        HttpServiceStatus.Status.SUCCESS -> "请求成功"
        // Generic text when the throwable or its message is null.
        HttpServiceStatus.Status.FAILURE ->  throwable?.message ?: "未知错误"
    }
}
