package com.android.onemode.models

import com.google.gson.annotations.SerializedName

/**
 * A reply that only reports whether the request succeeded, such as the OTP request's.
 */
data class CommonPost(
    @SerializedName("response")
    val response: String
)
