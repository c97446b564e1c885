/*
 * Wraps one OrderDetailsEntity as data in an HttpServiceData subclass.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class OrderDetailsResponse(
    val `data`: OrderDetailsEntity
) : HttpServiceData()
