/*
 * Gson maps a reply's status, response and message strings onto this class, with customer records
 * in a list under the data key.
 */
package com.android.onemode.models.retailer

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomerPost(

    @SerializedName("status"    )
    val status: String?,

    @SerializedName("response"  )
    val response: String?,

    @SerializedName("message"   )
    val message: String?,

    @SerializedName("data"      )
    val data: ArrayList<CustomerResult>?
)
