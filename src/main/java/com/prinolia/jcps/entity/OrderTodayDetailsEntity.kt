/*
 * Holds one order's full details: start and end addresses, end coordinates kept as strings,
 * amounts, payment name and note.
 */
package com.prinolia.jcps.entity

import androidx.annotation.Keep

/**
 * Only order_goods has a default, an empty ArrayList, so it can be omitted when constructing.
 */
@Keep
data class OrderTodayDetailsEntity(
    val createtime: Long,
    val end_address: String,
    val end_lat: String,
    val end_lng: String,
    val id: Int,
    val mobile: String,
    val order_amount: String,
    val order_goods: List<OrderGoodsListEntity> = ArrayList(),
    val order_id: String,
    val pay_name: String,
    val price: String,
    val start_address: String,
    val user_note: String,
    val order_sn: String,
)
