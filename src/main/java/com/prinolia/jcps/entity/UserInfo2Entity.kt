/*
 * Holds user identity, job number and payout account details as non-nullable fields.
 */
package com.prinolia.jcps.entity

data class UserInfo2Entity(
    val id_number: String,
    val job_number: String,
    val mobile: String,
    val nickname: String,
    val id: Int,
    val cash_type: Int,
    val pay_account: String
)
