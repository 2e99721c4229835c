/*
 * Wraps one private preferences file, `lib_sp`, reached through LibApp's context on each access.
 * Saves use `apply`, so reads see the new value at once while the file is written in the
 * background.
 */
package com.meta.library.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences.
 */
object SpUtil {

    const val KEY_SHOW_AGREE_PRIVACY = "key_show_agree_privacy"

    private val sp: SharedPreferences
        get() = LibApp.getContext().getSharedPreferences("lib_sp", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun saveBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getString(key: String, defValue: String): String = sp.getString(key, defValue) ?: defValue

    fun saveString(key: String, value: String) = sp.edit().putString(key, value).apply()
}
