/*
 * Gson fills one customer record from JSON: name, company, phone, EMI amount, QR and profile
 * strings, account, customer and device ids, code, financer, lock message, and the instalment
 * list.
 */
package com.android.onemode.models.retailer

import com.google.gson.annotations.SerializedName

/**
 * Each field is nullable because Gson leaves it null when its key is absent; the emidetails array
 * is read into the property named data.
 */
data class CustomerResult(

    @SerializedName("fullname"         )
    val fullname: String?,

    @SerializedName("company_name"     )
    val companyName: String?,

    @SerializedName("phone"            )
    val phone: String?,

    @SerializedName("emi_amount"       )
    val emiAmount: String?,

    @SerializedName("retailer_qr"      )
    val retailerQr: String?,

    @SerializedName("customer_profile" )
    val customerProfile: String?,

    @SerializedName("account_id" )
    val accountId: String?,

    @SerializedName("customer_id" )
    val customer_id: String?,

    @SerializedName("device_id" )
    val device_id: String?,

    @SerializedName("code" )
    val code: String?,

    @SerializedName("financer_name" )
    val financer_name: String?,

    @SerializedName("customer_name" )
    val customer_name: String?,


    @SerializedName("lockMessage" )
    val lockMessage: String?,

    @SerializedName("emidetails" )
    val data: ArrayList<EmiResult>?
)
