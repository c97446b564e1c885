/*
 * Immutable value for one goods line: name, count, final price, image.
 */
package com.prinolia.jcps.entity

data class OrderGoodsListEntity(
    val final_price: String,
    val goods_name: String,
    val goods_num: Int,
    val image: String
)
