/*
 * Pairs an EMI date, kept as a raw string, with an integer id.
 */
package com.android.onemode.models.emiDetails

data class EmiDetails(
    val emi_date: String,
    val id: Int
)
