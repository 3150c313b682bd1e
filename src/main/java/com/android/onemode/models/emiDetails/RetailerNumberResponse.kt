/*
 * Response envelope whose data is a list of plain strings. Its status is a String here, unlike the
 * Int in EmiDetailsList.
 */
package com.android.onemode.models.emiDetails

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class RetailerNumberResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("response")
    val response: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: ArrayList<String>
)
