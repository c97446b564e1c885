/*
 * Wraps one PersonalEntity as network reply data.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class PersonalResponse(val data: PersonalEntity): HttpServiceData()
