/*
 * Process-wide string store over a private SharedPreferences file; init must run first, or the
 * lateinit prefs throws, and a missing key reads as an empty string.
 */
package com.app.quick2pay.app

import android.content.Context
import android.content.SharedPreferences

object AppPref {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("quick2pay", Context.MODE_PRIVATE)
    }

    fun getValue(key: String): String = prefs.getString(key, "") ?: ""

    fun setValue(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
