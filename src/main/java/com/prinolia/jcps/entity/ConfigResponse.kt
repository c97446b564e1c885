/*
 * Wraps a payload typed Any, so callers must cast it themselves.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class ConfigResponse(
    val `data`: Any
) : HttpServiceData()
