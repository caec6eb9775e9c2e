// Stand-in for React Native's DevSupportManager: the developer menu's actions.
package com.facebook.react.devsupport.interfaces

fun interface DevSupportManager {
    fun handleReloadJS()
}
