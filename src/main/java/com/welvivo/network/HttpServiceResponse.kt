/*
 * Mutable holder of one request's payload, status (START until set) and error.
 */
package com.welvivo.network

class HttpServiceResponse<HttpData : HttpServiceData> : HttpServiceStatus {
    var httpData: HttpData? = null
    override var statusCode: HttpServiceStatus.Status = HttpServiceStatus.Status.START
    override var throwable: Throwable? = null
}
