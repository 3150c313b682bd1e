package com.android.onemode.retrofit

import android.content.Context
import com.android.onemode.R
import locationsms.MainHandler
import prefs.Prefs
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the ApiService for the EMI server. The base URL is the Prefs value BASE_URL, else the
 * string resource emi_base_url; the service is rebuilt when it changes. Callbacks run on the main
 * looper, as Retrofit does by default on Android.
 */
object RetrofitInstance {
    const val BASE_URL = "BASE_URL"

    private var baseUrl: String? = null
    private var service: ApiService? = null

    @Synchronized
    fun apiService(context: Context): ApiService {
        val url = Prefs.getString(BASE_URL, context.getString(R.string.emi_base_url))
        val current = service
        if (current != null && url == baseUrl) return current
        return Retrofit.Builder()
            .baseUrl(url)
            .callbackExecutor { MainHandler.mainHandler.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
            .also { service = it; baseUrl = url }
    }
}
