/*
 * Wraps a list of EmiDetails with message, response text and an integer status.
 */
package com.android.onemode.models.emiDetails

data class EmiDetailsList(
    val data: List<EmiDetails>,
    val message: String,
    val response: String,
    val status: Int
)
