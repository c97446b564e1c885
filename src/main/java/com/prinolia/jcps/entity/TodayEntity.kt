/*
 * Today's money and count, with optional balance and withdrawal total fields.
 */
package com.prinolia.jcps.entity

data class TodayEntity(
    //今日价格
    val money: String,
    val num: Int,
    //钱包余额
    val user_money: String? = null,
    //累计提现
    val withdrawal_total_money: String? = null
)
