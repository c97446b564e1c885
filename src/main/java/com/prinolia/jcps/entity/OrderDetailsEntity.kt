/*
 * Immutable value for one order's details, carried as data by OrderDetailsResponse.
 */
package com.prinolia.jcps.entity

/**
 * Only pay_name may be null, and it defaults to null when omitted.
 */
data class OrderDetailsEntity(
    val createtime: Long,
    val distance: Int,
    val end_address: String,
    val end_lat: String,
    val end_lng: String,
    val id: Int,
    val mobile: String,
    val order_amount: String,
    val pay_name: String? = null,
    val price: String,
    val start_address: String,
    val user_note: String,
    val order_no: Int
)
