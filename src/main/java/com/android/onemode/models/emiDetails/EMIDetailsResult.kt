/*
 * Describes one EMI instalment, and Gson fills each property from the snake_case JSON key named in
 * its SerializedName annotation.
 */
package com.android.onemode.models.emiDetails

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only paymentDate and paymentMode are nullable, so they accept null values.
 */
data class EMIDetailsResult(

    @SerializedName("id")
    val id: String,

    @SerializedName("emi_amount")
    val emiAmount: String,

    @SerializedName("emi_date")
    val emiDate: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("payment_date")
    val paymentDate: String?,

    @SerializedName("payment_mode")
    val paymentMode: String?

) : Serializable
