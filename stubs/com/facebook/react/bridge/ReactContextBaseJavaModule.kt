// Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to the React context.
package com.facebook.react.bridge

import android.app.Activity

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
    protected val currentActivity: Activity?
        get() = reactApplicationContext.currentActivity
}
