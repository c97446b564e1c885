/*
 * Holds a single photo URL string.
 */
package com.prinolia.jcps.entity

data class PhotoEntity(val url: String)
