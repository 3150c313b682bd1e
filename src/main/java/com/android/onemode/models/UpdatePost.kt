/*
 * Immutable record of response text, message, integer status and string data.
 */
package com.android.onemode.models

data class UpdatePost(
    val response: String,
    val message: String,
    val status: Int,
    val data: String
)
