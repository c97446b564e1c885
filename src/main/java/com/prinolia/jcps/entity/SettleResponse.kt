/*
 * Wraps a list of settle records, empty by default, with a loadMore flag.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class SettleResponse(val data: List<SettleEntity> = arrayListOf()):HttpServiceData() {
    var loadMore = false
}
