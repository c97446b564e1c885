/*
 * Wraps one OrderTodayDetailsEntity in an HttpServiceData response, with no default for data.
 */
package com.prinolia.jcps.entity

import androidx.annotation.Keep
import com.welvivo.network.HttpServiceData

@Keep
data class OrderTodayDetailsResponse(
    val data: OrderTodayDetailsEntity
) : HttpServiceData()
