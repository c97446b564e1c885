/*
 * Carries two integer counts, to_be_picked_up and to_be_served.
 */
package com.prinolia.jcps.entity

import androidx.annotation.Keep

@Keep
data class OrderTabEntity(
    val to_be_picked_up: Int,
    val to_be_served: Int
)
