package com.android.onemode.models

/**
 * Backticks let the keyword val be used as the property name.
 */
data class CreatedAt (
    val `val`: String
)
