// Stand-in for React Native's Promise: how a @ReactMethod answers JS.
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(throwable: Throwable)
}
