/*
 * Pairs a UserInfo record with two flags about that user, isNew and is_member.
 */
package com.prinolia.jcps.entity

data class UserInfoEntity(
    val isNew: Boolean,
    val is_member: Boolean,
    val userinfo: UserInfo
)
