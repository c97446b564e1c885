/*
 * Holds two integer figures, money and num.
 */
package com.prinolia.jcps.entity

data class PersonalEntity(
    val money: Int,
    val num: Int
)
