// Stand-in for React Native's ReadableArray: a list JS passes to a native method.
package com.facebook.react.bridge

interface ReadableArray {
    fun toArrayList(): ArrayList<Any?>
}

/** A list-backed [ReadableArray], as React Native's JavaOnlyArray. */
class JavaOnlyArray(values: List<Any?>) : ReadableArray {
    private val values = ArrayList(values)

    override fun toArrayList() = ArrayList(values)

    companion object {
        @JvmStatic
        fun of(vararg values: Any?) = JavaOnlyArray(values.toList())
    }
}
