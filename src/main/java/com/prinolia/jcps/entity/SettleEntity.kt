/*
 * One settle record with creation time, price, rider id, note and status.
 */
package com.prinolia.jcps.entity

data class SettleEntity(
    val createtime: Long,
    val id: Int,
    val price: String,
    //骑士id
    val rider_id: Int,
    val note: String,
    val status: Int
)
