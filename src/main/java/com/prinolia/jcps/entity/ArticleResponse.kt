/*
 * Wraps a single ArticleEntity as data in an HttpServiceData subclass.
 */
package com.prinolia.jcps.entity

import com.welvivo.network.HttpServiceData

data class ArticleResponse(
    val `data`: ArticleEntity
) : HttpServiceData()
