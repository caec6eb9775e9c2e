/*
 * React Native module that JavaScript sees as "SpencerTokenManager", answering token queries
 * through promises from the Koin-injected Authenticator. Both refresh methods run
 * ApiUtils.handle401 and subscribe to its Boolean result: true resolves with the token the
 * Authenticator holds after the refresh, false resolves null, and an error rejects with that
 * throwable.
 */
package co.galvania.android.reactnativebridge.authentication

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.authentication.Authenticator

import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import io.reactivex.schedulers.Schedulers

import org.koin.core.KoinComponent
import org.koin.core.inject

class SpencerRNTokenManager(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

    val routeManager: RouteManager by inject()

    val authenticator: Authenticator by inject()

    @ReactMethod
    fun getAccessToken(promise: Promise) {
        promise.resolve(authenticator.accessToken)
    }

    @ReactMethod
    fun isAccessTokenValid(promise: Promise) {
        // Resolves true when the token is not expired, as the negation of tokenIsExpired.
        promise.resolve(authenticator.tokenIsExpired.not())
    }

    @ReactMethod
    fun forceRefreshAccessToken(promise: Promise) {
        // This variant calls handle401 with no argument, while refreshAccessToken passes the
        // header from JavaScript on.
        ApiUtils.handle401()
            .observeOn(Schedulers.io())
            .subscribe({
                if (it) {
                    promise.resolve(authenticator.accessToken)
                } else {
                    promise.resolve(null)
                }
            }, { promise.reject(it) }, {})
    }

    @ReactMethod
    fun refreshAccessToken(wwwAuthenticateHeader: String?, promise: Promise) {
        ApiUtils.handle401(wwwAuthenticateHeader)
            .observeOn(Schedulers.io())
            .subscribe({
                if (it) {
                    promise.resolve(authenticator.accessToken)
                } else {
                    promise.resolve(null)
                }
            }, { promise.reject(it) }, {})
    }

    /**
     * JavaScript looks the module up by this string, not by the Kotlin class name.
     */
    override fun getName(): String {
        return "SpencerTokenManager"
    }
}
