// Stand-in for React Native's ReactRootView: the JS screen is shown as a plain view naming its app key and launch options.
package com.facebook.react

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView

open class ReactRootView(context: Context) : FrameLayout(context) {

    var appKey: String? = null
        private set
    var launchOptions: Bundle? = null
        private set
    private var instanceManager: ReactInstanceManager? = null

    fun startReactApplication(reactInstanceManager: ReactInstanceManager, moduleName: String, initialProperties: Bundle?) {
        instanceManager = reactInstanceManager.also { it.attachRootView(this) }
        appKey = moduleName
        launchOptions = initialProperties
        render()
    }

    /** As with React Native, the screen's views are added after the call returns, once JS has rendered. */
    internal fun render() {
        Handler(Looper.getMainLooper()).post {
            if (instanceManager != null) {
                removeAllViews()
                val options = launchOptions?.let { o -> o.keySet().sorted().joinToString("") { "\n$it: ${o.get(it)}" } }.orEmpty()
                addView(TextView(context).apply { text = appKey + options })
            }
        }
    }

    fun unmountReactApplication() {
        instanceManager?.detachRootView(this)
        instanceManager = null
        removeAllViews()
    }
}
