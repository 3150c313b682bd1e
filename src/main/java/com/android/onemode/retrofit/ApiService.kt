package com.android.onemode.retrofit

import com.android.onemode.models.CommonPost
import com.android.onemode.models.emiDetails.EMIPost
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The EMI server's requests, relative to the base URL that RetrofitInstance reads from the settings. */
interface ApiService {
    @FormUrlEncoded
    @POST("get_emi_details")
    fun get_emi_details(
        @Field("customer_id") customerId: String,
        @Field("organization_id") organizationId: String
    ): Call<EMIPost>

    @FormUrlEncoded
    @POST("send_otp")
    fun send_otp(
        @Field("customer_id") customerId: String,
        @Field("organization_id") organizationId: String
    ): Call<CommonPost>
}
