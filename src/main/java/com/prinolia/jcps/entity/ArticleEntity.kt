/*
 * Immutable value holding one article; ArticleResponse carries it as its data.
 */
package com.prinolia.jcps.entity

/**
 * delete_time is typed Any, so readers must cast it.
 */
data class ArticleEntity(
    val cate_id: Int,
    val content: String,
    val create_time: Int,
    val delete_time: Any,
    val desc: String,
    val id: Int,
    val image: String,
    val release_time: String,
    val status: String,
    val title: String,
    val update_time: Int
)
