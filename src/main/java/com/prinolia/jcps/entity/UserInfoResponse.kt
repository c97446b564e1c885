/*
 * Wraps a UserInfoEntity payload in the HttpServiceData response base shared with other responses.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class UserInfoResponse(
    val data: UserInfoEntity
) : HttpServiceData()
