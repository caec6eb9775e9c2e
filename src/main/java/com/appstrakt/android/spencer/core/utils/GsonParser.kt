package com.appstrakt.android.spencer.core.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime

/**
 * The app's shared Gson: joda [DateTime] as ISO-8601 strings, and maps with object keys written as
 * arrays of pairs so they read back (Map<Restaurant, ...> travels through fragment arguments).
 */
class GsonParser private constructor() {

    val gson: Gson = GsonBuilder()
        .enableComplexMapKeySerialization()
        .registerTypeAdapter(DateTime::class.java, JsonSerializer<DateTime> { src, _, _ -> JsonPrimitive(src.toString()) })
        .registerTypeAdapter(DateTime::class.java, JsonDeserializer { json, _, _ -> DateTime.parse(json.asString) })
        .create()

    fun GsonDataToString(data: Any?): String? = data?.let { gson.toJson(it) }

    inline fun <reified T> parseFromJsonString(json: String): T? =
        try {
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }

    companion object {
        @JvmStatic
        val singleton = GsonParser()
    }
}
