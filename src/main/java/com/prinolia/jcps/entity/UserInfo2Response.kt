/*
 * Wraps a UserInfo2Entity payload in the HttpServiceData response base shared with other
 * responses.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class UserInfo2Response(
    val data: UserInfo2Entity
) : HttpServiceData()
