/*
 * Wraps a list of orders, empty by default, as network reply data.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class OrderTodayListResponse(val data: List<OrderTodayListEntity> = arrayListOf()): HttpServiceData() {

    var loadMore = false
}
