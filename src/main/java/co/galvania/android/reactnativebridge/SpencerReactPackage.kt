/*
 * Registers the app's own native modules with React Native; none of them is created before the
 * React context exists.
 */
package co.galvania.android.reactnativebridge

import co.galvania.android.reactnativebridge.authentication.SpencerRNTokenManager
import co.galvania.android.reactnativebridge.bridged.RNAppInfo
import co.galvania.android.reactnativebridge.bridged.RNMediaPicker
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * The app's native modules for JS: "SpencerTokenManager", "NativeAppInfo" and "SpencerMediaPicker".
 */
class SpencerReactPackage : ReactPackage {
    /**
     * Each module gets the same React context; JS finds them by the names their getName returns.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(SpencerRNTokenManager(reactContext), RNAppInfo(reactContext), RNMediaPicker(reactContext))
}
