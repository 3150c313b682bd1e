package com.android.onemode.models.emiStatus.retailer

import com.google.gson.annotations.SerializedName as b_2

import java.util.ArrayList

/**
 * Has no defaults, so every field, including the result list, must be supplied at construction.
 */
data class ConfigurationPost(
    @b_2("status") val status: String,
    @b_2("response") val response: String,
    @b_2("message") val message: String,
    @b_2("data") val configurationResults: ArrayList<ConfigurationResult>
) {
    override fun toString(): String =
        "ConfigurationPost(status='$status', response='$response', message='$message', " +
            "configurationResults=$configurationResults)"
}
