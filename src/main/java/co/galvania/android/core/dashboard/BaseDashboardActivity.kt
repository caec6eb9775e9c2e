/*
 * Builds the intent that opens the dashboard and routes any deep link passed with it. create picks
 * the React Native dashboard when the RN_HOME_SCREEN feature flag is on, and otherwise
 * NativeDashboardActivity with deep link and sync extras. On each resume, a subclass reads the
 * deep link extra, URL-decodes and parses it, and hands it to the injected RouteManager.
 */
package co.galvania.android.core.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.featureflags.config.FeatureFlag
import com.appstrakt.android.spencer.core.navigation.RouteManager
import org.koin.android.ext.android.inject

abstract class BaseDashboardActivity : CoreActivity() {

    companion object {
        const val SCREEN_NAME = "screen_dashboard_home"
        const val KEY_DEEPLINK = "deeplink"
        const val KEY_DISABLE_SYNC = "DISABLE_SYNC"

        /**
         * disableSync is only passed to the native path; the React Native intent ignores it.
         */
        fun create(context: Context, deepLink: String?, disableSync: Boolean = false): Intent {
            return if (SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.RN_HOME_SCREEN)) {
                createReact(context, deepLink)
            } else {
                createNative(context, deepLink, disableSync)
            }
        }

        private fun createNative(context: Context, deepLink: String?, disableSync: Boolean = false): Intent {
            val intent = Intent(context, NativeDashboardActivity::class.java)
            // A null deepLink adds no extra, so onResume finds no key and skips navigation.
            deepLink?.let { intent.putExtra(KEY_DEEPLINK, it) }
            intent.putExtra(KEY_DISABLE_SYNC, disableSync)
            return intent
        }

        private fun createReact(context: Context, deepLink: String?): Intent = ReactNativeDashboardActivity.create(context, deepLink)
    }

    protected val routeManager: RouteManager by inject()

    override fun onResume() {
        super.onResume()
        if (intent.extras != null && intent.extras!!.containsKey(KEY_DEEPLINK)) {
            val deeplinkString = intent.extras?.getString(KEY_DEEPLINK)
            val deeplinkUri = Uri.parse(Uri.decode(deeplinkString))
            fireDeeplink(deeplinkUri)
            // Removing the extra after navigating means later resumes of the same intent do not
            // navigate again.
            intent.removeExtra(KEY_DEEPLINK)
        }
    }

    private fun fireDeeplink(deeplink: Uri) {
        routeManager.navigate(this, deeplink)
    }

    override fun getScreenName() = SCREEN_NAME
}
