package prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in one SharedPreferences file. init must run before the first get or put.
 */
object Prefs {
    private lateinit var preferences: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("onemode", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    @JvmStatic
    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
