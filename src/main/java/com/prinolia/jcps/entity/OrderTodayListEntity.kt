/*
 * One order in a list: addresses, order number, price, service time, id.
 */
package com.prinolia.jcps.entity

data class OrderTodayListEntity(
    val end_address: String,
    val order_sn: String,
    val price: String,
    val service_time: Long,
    val start_address: String,
    val id: Int
)
