// Stand-in for React Native's DefaultHardwareBackBtnHandler: what back does when JS does not take it.
package com.facebook.react.modules.core

fun interface DefaultHardwareBackBtnHandler {
    fun invokeDefaultOnBackPressed()
}
