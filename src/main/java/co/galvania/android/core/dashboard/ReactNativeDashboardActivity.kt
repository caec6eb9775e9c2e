/*
 * Hosts the dashboard React Native module and shows a placeholder layout until React Native adds
 * its first view. create packs the module names, serialized initial props, a per-launch hash and
 * an optional deep link into the intent extras. loadApp starts the app in a custom ReactRootView
 * whose addView and addViewInLayout overrides all call swapWithReactNativeLayout. On its first
 * call, that method replaces the placeholder with the root view and styles the status bar. The
 * reactNativeViewIsActive flag then turns later calls into no-ops.
 */
package co.galvania.android.core.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import co.novemberfive.android.spencer.core.R
import co.galvania.android.core.dashboard.BaseDashboardActivity.Companion.KEY_DEEPLINK
import co.galvania.android.core.dashboard.BaseDashboardActivity.Companion.SCREEN_NAME
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.appstrakt.android.spencer.core.utils.GsonParser
import com.facebook.react.ReactRootView
import org.koin.android.ext.android.inject
import org.koin.core.KoinComponent
import java.util.UUID

class ReactNativeDashboardActivity : SpencerReactNativeActivity() {

    companion object : KoinComponent {
        /**
         * JvmOverloads lets Java callers omit rnActivityHash, which then defaults to a fresh
         * random UUID on each call.
         */
        @JvmOverloads
        fun create(context: Context, deeplink: String?, rnActivityHash: String = UUID.randomUUID().toString()): Intent {
            return Intent(context, ReactNativeDashboardActivity::class.java).apply {
                putExtra("KEY_REACT_NATIVE_MODUlE", "module_rn_core_dashboard")
                putExtra("KEY_SPENCER_MODUlE", "module_rn_core")
                // The initial props are a one-entry map turned into a string by GsonParser.
                putExtra("KEY_INITIAL_PROPS", GsonParser.singleton.GsonDataToString(hashMapOf("empty" to "empty")))
                putExtra("KEY_CLOSE_ON_RESULT", false)
                putExtra("moduleAnalyticsName", "dashboard")
                putExtra("KEY_RN_ACTIVITY_HASH", rnActivityHash)
                deeplink?.let { putExtra(KEY_DEEPLINK, deeplink) }
            }
        }
    }

    /**
     * Set on the first swap and never reset, so the placeholder is replaced at most once per
     * activity instance.
     */
    private var reactNativeViewIsActive: Boolean = false
    private val routeManager: RouteManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The placeholder stays visible until React Native adds a child to the root view created
        // in loadApp.
        setContentView(R.layout.react_native_dashboard_placeholder)
    }

    override fun onResume() {
        super.onResume()
        // This is the same one-shot deep link handling as BaseDashboardActivity: navigate, then
        // drop the extra so a later resume does not repeat it.
        if (intent.extras != null && intent.extras!!.containsKey(KEY_DEEPLINK)) {
            val deeplinkString = intent.extras?.getString(KEY_DEEPLINK)
            val deeplinkUri = Uri.parse(Uri.decode(deeplinkString))
            fireDeeplink(deeplinkUri)
            intent.removeExtra(KEY_DEEPLINK)
        }
    }

    override fun loadApp(appKey: String) {
        // check throws IllegalStateException if a root view already exists, so the app can be
        // started only once per activity.
        check(mReactRootView == null) { "Cannot loadApp while app is already running." }
        mReactRootView = createRootView()
        mReactRootView?.startReactApplication(
            reactNativeHost.reactInstanceManager,
            appKey,
            getLaunchOptions()
        )
    }

    override fun createRootView(): ReactRootView {
        // Every way of adding a child view is overridden, so the first child React Native attaches
        // triggers the swap, whichever overload it uses.
        return object : ReactRootView(this) {
            override fun addView(child: View) {
                // The addView overrides swap after the child is added.
                super.addView(child)
                swapWithReactNativeLayout(this)
            }

            override fun addView(child: View, index: Int) {
                super.addView(child, index)
                swapWithReactNativeLayout(this)
            }

            override fun addView(child: View, params: ViewGroup.LayoutParams) {
                super.addView(child, params)
                swapWithReactNativeLayout(this)
            }

            override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
                super.addView(child, index, params)
                swapWithReactNativeLayout(this)
            }

            override fun addView(child: View, width: Int, height: Int) {
                super.addView(child, width, height)
                swapWithReactNativeLayout(this)
            }

            override fun addViewInLayout(child: View, index: Int, params: ViewGroup.LayoutParams): Boolean {
                // The addViewInLayout overrides swap before the child is added, unlike the addView
                // overrides.
                swapWithReactNativeLayout(this)
                return super.addViewInLayout(child, index, params)
            }

            override fun addViewInLayout(child: View, index: Int, params: ViewGroup.LayoutParams, preventRequestLayout: Boolean): Boolean {
                swapWithReactNativeLayout(this)
                return super.addViewInLayout(child, index, params, preventRequestLayout)
            }
        }
    }

    /**
     * Swaps Placeholder layout with React Native layout
     */
    private fun swapWithReactNativeLayout(reactNativeView: ReactRootView) {
        if (!reactNativeViewIsActive) {
            reactNativeViewIsActive = true
            plainActivity.setContentView(reactNativeView)
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and Context.getColor(int) need API 23, so older
            // devices keep the default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val visibility = reactNativeView.systemUiVisibility
                // OR-ing keeps the view's existing system UI flags and adds the light-status-bar
                // flag, which draws dark status bar icons.
                reactNativeView.systemUiVisibility =
                    visibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = getColor(R.color.bg_canvas)
            }
        }
    }

    private fun fireDeeplink(deeplink: Uri) {
        routeManager.navigate(this, deeplink)
    }

    override fun getScreenName() = SCREEN_NAME
}
