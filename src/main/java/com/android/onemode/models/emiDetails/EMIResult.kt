/*
 * Holds one EMI calculation result read from JSON. Gson maps each snake_case key onto a property
 * through @SerializedName, and the result also carries a nested list of EMIDetailsResult entries.
 */
package com.android.onemode.models.emiDetails

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Every amount, rate and month count is kept as a String, so callers must parse these values
 * before doing arithmetic. Java serialization of this object also needs every element in
 * emidetails to be Serializable.
 */
data class EMIResult(
    @SerializedName("financer_name")
    val financerName: String,
    @SerializedName("product_price")
    val productPrice: String,
    @SerializedName("down_payment")
    val downPayment: String,
    @SerializedName("balance_amt")
    val balanceAmt: String,
    @SerializedName("month")
    val month: String,
    @SerializedName("interest_rate")
    val interestRate: String,
    @SerializedName("total_emi_amt")
    val totalEmiAmt: String,
    @SerializedName("emi_amount")
    val emiAmount: String,
    @SerializedName("customer_profile")
    val customer_profile: String,
    @SerializedName("retailer_name")
    val retailer_name: String,
    @SerializedName("fullname")
    val fullname: String,
    @SerializedName("emi_type")
    val emi_type: String,
    @SerializedName("emidetails")
    val emidetails: ArrayList<EMIDetailsResult>
): Serializable
