// Stand-in for React Native's ReadableMap / WritableMap: maps passed between native code and JS.
package com.facebook.react.bridge

/**
 * This stub's ReadableMap offers only toHashMap; React Native's also has typed getters such as
 * getString, getInt and hasKey.
 */
interface ReadableMap {
    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putNull(key: String)
    fun putBoolean(key: String, value: Boolean)
    fun putDouble(key: String, value: Double)
    fun putInt(key: String, value: Int)
    fun putString(key: String, value: String?)
    fun putMap(key: String, value: ReadableMap?)
}

/** A map-backed [WritableMap], as React Native's JavaOnlyMap. */
class JavaOnlyMap : WritableMap {
    private val values = HashMap<String, Any?>()

    override fun toHashMap() = HashMap(values)
    override fun putNull(key: String) { values[key] = null }
    override fun putBoolean(key: String, value: Boolean) { values[key] = value }
    override fun putDouble(key: String, value: Double) { values[key] = value }
    override fun putInt(key: String, value: Int) { values[key] = value }
    override fun putString(key: String, value: String?) { values[key] = value }
    override fun putMap(key: String, value: ReadableMap?) { values[key] = value }
    override fun toString() = values.toString()
}
