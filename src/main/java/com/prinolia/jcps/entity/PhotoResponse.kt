/*
 * Wraps one PhotoEntity as network reply data.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class PhotoResponse(val data: PhotoEntity): HttpServiceData()
