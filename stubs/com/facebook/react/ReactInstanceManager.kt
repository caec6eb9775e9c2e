// Stand-in for React Native's ReactInstanceManager: no JS engine; it holds the React context, the packages' native modules and the host lifecycle.
package com.facebook.react

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.devsupport.interfaces.DevSupportManager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

class ReactInstanceManager(context: Context, packages: List<ReactPackage>, val useDeveloperSupport: Boolean) {

    val currentReactContext: ReactApplicationContext? = ReactApplicationContext(context)
    val nativeModules: List<NativeModule> = packages.flatMap { it.createNativeModules(currentReactContext!!) }
    private val rootViews = mutableListOf<ReactRootView>()
    private var backHandler: DefaultHardwareBackBtnHandler? = null

    /** Reloading JS renders every attached root view again. */
    val devSupportManager = DevSupportManager { rootViews.toList().forEach { it.render() } }

    /** The native module JS knows as [name]. */
    fun getNativeModule(name: String): NativeModule? = nativeModules.firstOrNull { it.getName() == name }

    internal fun attachRootView(rootView: ReactRootView) { rootViews += rootView }

    internal fun detachRootView(rootView: ReactRootView) { rootViews -= rootView }

    fun onHostResume(activity: Activity, defaultBackButtonImpl: DefaultHardwareBackBtnHandler) {
        currentReactContext?.currentActivity = activity
        backHandler = defaultBackButtonImpl
    }

    fun onHostPause(activity: Activity) {
        if (currentReactContext?.currentActivity === activity) backHandler = null
    }

    fun onHostDestroy(activity: Activity) {
        if (currentReactContext?.currentActivity === activity) currentReactContext.currentActivity = null
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        currentReactContext?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /** Like React Native, a new intent with a URL reaches JS as a "url" event. */
    fun onNewIntent(intent: Intent) {
        intent.data?.let { uri -> emit("url", JavaOnlyMap().apply { putString("url", uri.toString()) }) }
    }

    /** JS is told of the back press; no JS takes it here, so the default handler runs, as React Native does then. */
    fun onBackPressed() {
        emit("hardwareBackPress", null)
        backHandler?.invokeDefaultOnBackPressed()
    }

    fun showDevOptionsDialog() {
        val activity = currentReactContext?.currentActivity ?: return
        if (useDeveloperSupport) {
            AlertDialog.Builder(activity).setItems(arrayOf("Reload")) { _, _ -> devSupportManager.handleReloadJS() }.show()
        }
    }

    private fun emit(eventName: String, data: Any?) =
        currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)?.emit(eventName, data)
}
