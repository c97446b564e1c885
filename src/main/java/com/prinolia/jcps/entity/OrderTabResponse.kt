/*
 * Wraps one OrderTabEntity in an HttpServiceData response; data has no default.
 */
package com.prinolia.jcps.entity

import androidx.annotation.Keep
import com.welvivo.network.HttpServiceData

@Keep
data class OrderTabResponse(
    val data: OrderTabEntity
) : HttpServiceData()
