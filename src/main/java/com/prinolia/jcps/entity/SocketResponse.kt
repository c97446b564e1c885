/*
 * Socket reply carrying untyped data; toStringData turns that data back into JSON through
 * GsonUtils.
 */
package com.prinolia.jcps.entity

import com.blankj.utilcode.util.GsonUtils
import com.welvivo.network.HttpServiceData

open class SocketResponse(val data: Any): HttpServiceData() {
    /**
     * Only this class can assign controller and action.
     */
    var controller: String? = null
        private set
    var action: String? = null
        private set

    fun toStringData(): String = GsonUtils.toJson(data)

}
