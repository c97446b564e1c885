/*
 * Holds a user's account record, including a token and its expiry times, as non-nullable fields.
 */
package com.prinolia.jcps.entity

data class UserInfo(
    val avatar: String,
    val createtime: Int,
    val expires_in: Int,
    val expiretime: Int,
    val id: Int,
    val mobile: String,
    val money: String,
    val nickname: String,
    val token: String,
    val user_id: Int
)
