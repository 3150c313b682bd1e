/*
 * Maps a JSON object with status, response and message strings, plus a data array that Gson turns
 * into EMIResult items.
 */
package com.android.onemode.models.emiDetails

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class EMIPost(

    @SerializedName("status")
    val status: String,

    @SerializedName("response")
    val response: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: ArrayList<EMIResult>

)
