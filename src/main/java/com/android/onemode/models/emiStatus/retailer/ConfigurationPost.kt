/*
 * Wraps a server reply for Gson: the status, response and message strings, plus the "data" array
 * read into a list of ConfigurationResult.
 */
package com.android.onemode.models.emiStatus.retailer

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ConfigurationPost(
    @SerializedName("status") val status: String,
    @SerializedName("response") val response: String,
    @SerializedName("message") val message: String,
    @SerializedName("data") val configurationResults: ArrayList<ConfigurationResult>
) {
    /**
     * The list is printed with its own toString, so each element appears through
     * ConfigurationResult's toString.
     */
    override fun toString(): String =
        "ConfigurationPost(status='$status', response='$response', message='$message', " +
            "configurationResults=$configurationResults)"
}
