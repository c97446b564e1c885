/*
 * Wraps order rows in an HttpServiceData response; data defaults to an empty list.
 */
package com.prinolia.jcps.entity

import androidx.annotation.Keep
import com.welvivo.network.HttpServiceData

@Keep
data class OrderListResponse(
    val data: List<OrderListEntity> = ArrayList()
) : HttpServiceData()
