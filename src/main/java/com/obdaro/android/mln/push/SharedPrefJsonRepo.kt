package com.obdaro.android.mln.push

import android.content.Context
import com.google.gson.Gson
import com.obdaro.mlndata.channels.utils.JsonRepo
import java.lang.reflect.Type

/** A JsonRepo kept as JSON text under [key] in the shared preferences file [file]. */
class SharedPrefJsonRepo<T>(
        private val gson: Gson,
        private val type: Type,
        context: Context,
        file: String,
        private val key: String
) : JsonRepo<T> {
    private val prefs = context.applicationContext.getSharedPreferences(file, Context.MODE_PRIVATE)

    override fun put(value: T) = prefs.edit().putString(key, gson.toJson(value, type)).apply()

    override fun get(): T? = prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) }

    override fun get(defaultValue: T): T = get() ?: defaultValue
}
