// Stand-in for React Native's ReactApplicationContext: the app context JS runs in, with the resumed activity and the JS event emitter.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.util.concurrent.CopyOnWriteArrayList

class ReactApplicationContext(context: Context) : ContextWrapper(context.applicationContext ?: context) {

    var currentActivity: Activity? = null
        internal set
    private val activityEventListeners = CopyOnWriteArrayList<ActivityEventListener>()
    private val deviceEventEmitter = RCTDeviceEventEmitter()

    fun addActivityEventListener(listener: ActivityEventListener) {
        activityEventListeners += listener
    }

    /** The JS module of [type]; the stand-in has one, the device event emitter. */
    fun <T> getJSModule(type: Class<T>): T = type.cast(deviceEventEmitter)

    internal fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        activityEventListeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
}
