/*
 * Wraps a TodayEntity payload in the HttpServiceData response base shared with other responses.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class TodayResponse(
    val data: TodayEntity
) : HttpServiceData()
