/*
 * Gson maps a sync reply onto this class, whose data object holds a list of command strings.
 */
package com.android.onemode.models.retailer

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SyncDataResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("response")
    val response: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: Command
) {
    /**
     * Nested so the JSON data object maps to one field, with its command key renamed commands in
     * Kotlin.
     */
    data class Command(
        @SerializedName("command")
        val commands: List<String>
    )
}
