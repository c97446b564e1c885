/*
 * Holds one order row for a list: addresses, amount, contact number, note, creation time and
 * distance.
 */
package com.prinolia.jcps.entity

import androidx.annotation.Keep

@Keep
data class OrderListEntity(
    val createtime: Long,
    val distance: Int,
    val end_address: String,
    val id: Int,
    val mobile: String,
    val order_amount: String,
    val start_address: String,
    val user_note: String,
    val order_no: Int
)
