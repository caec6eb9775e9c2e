/*
 * Converts Kotlin maps for React Native, recursing into nested maps and mapping each value by
 * type. Booleans and Ints keep their type, other numbers become doubles, and unknown types become
 * their toString. In a Bundle, null becomes a null string and lists are stored as a serializable
 * ArrayList; in a WritableMap null becomes putNull and lists fall through to strings.
 */
package co.galvania.android.reactnativebridge

import android.os.Bundle
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap

/**
 * Turns Kotlin maps into what React Native takes: a Bundle of launch options or a WritableMap.
 * Nested maps become nested bundles/maps; other values become strings.
 */
object SpencerMapParser {

    fun toBundle(map: Map<String, Any>): Bundle? = Bundle().apply { map.forEach { (key, value) -> put(key, value) } }

    fun mapToWritableMap(map: Map<String, Any?>): WritableMap = JavaOnlyMap().apply { map.forEach { (key, value) -> put(key, value) } }

    private fun Bundle.put(key: String, value: Any?) {
        when (value) {
            // Null and strings share this branch, so a null value is stored as a null string.
            null, is String -> putString(key, value as String?)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Number -> putDouble(key, value.toDouble())
            is Map<*, *> -> putBundle(key, Bundle().apply { value.forEach { (k, v) -> put(k.toString(), v) } })
            is List<*> -> putSerializable(key, ArrayList(value))
            else -> putString(key, value.toString())
        }
    }

    /**
     * Mirrors Bundle.put, but without a list case, so a list ends up as its toString text.
     */
    private fun WritableMap.put(key: String, value: Any?) {
        when (value) {
            null -> putNull(key)
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Number -> putDouble(key, value.toDouble())
            is Map<*, *> -> putMap(key, JavaOnlyMap().apply { value.forEach { (k, v) -> put(k.toString(), v) } })
            else -> putString(key, value.toString())
        }
    }
}
