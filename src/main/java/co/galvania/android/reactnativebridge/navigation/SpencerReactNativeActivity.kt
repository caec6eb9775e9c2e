/*
 * Hosts a React Native screen inside a CoreActivity. The companion builds a launch Intent whose
 * extras name the JS component, the module used as screen name, JSON-encoded initial properties
 * and flags. onCreate reads these back lazily and starts a ReactRootView with them. Lifecycle,
 * result, key, back, new-intent and permission callbacks are forwarded to the ReactInstanceManager
 * of the application's ReactNativeHost, mostly only when that host hasInstance. Focus and Android
 * lifecycle events go to JS tagged with a per-activity instanceId, which is also added to the
 * initial properties so JS can match the events to its screen.
 */
package co.galvania.android.reactnativebridge.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.reactnativebridge.RNHostKeeper
import co.galvania.android.reactnativebridge.SpencerMapParser
import co.galvania.android.reactnativebridge.events.AndroidLifecycleEvents
import co.galvania.android.reactnativebridge.events.RNScreenLifecycleEventTypes
import co.galvania.android.reactnativebridge.events.RNScreenLifecycleEvents
import co.galvania.android.reactnativebridge.events.SpencerRNEvents
import com.appstrakt.android.spencer.core.language.LocaleManager
import com.appstrakt.android.spencer.core.utils.GsonParser
import com.facebook.infer.annotation.Assertions
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.facebook.react.devsupport.DoubleTapReloadRecognizer
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.reflect.TypeToken
import org.koin.android.ext.android.inject
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.UUID

open class SpencerReactNativeActivity : CoreActivity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Generated on first use and fixed for this activity object, so a recreated activity gets a
     * new id. Both the lifecycle events and initialProperties carry this value.
     */
    private val instanceId by lazy {
        UUID.randomUUID().toString()
    }

    private val localeManager: LocaleManager by inject()

    private val reactNativeModuleName by lazy {
        intent.getStringExtra(KEY_REACT_NATIVE_MODUlE)
    }
    private val spencerModuleName by lazy {
        intent.getStringExtra(KEY_SPENCER_MODUlE)
    }
    /**
     * Decodes the KEY_INITIAL_PROPS JSON, then adds instanceId and the analytics name extra. If
     * the extra is missing or parsing fails (the failure is logged), the result is null: neither
     * key is added and getLaunchOptions returns null. Example: {"id":"a"} becomes {id=a,
     * instanceId=<this instanceId>, moduleAnalyticsName=<analytics extra>}.
     */
    private val initialProperties: Map<String, Any>? by lazy {
        val gsonParser = GsonParser.singleton
        intent.getStringExtra(KEY_INITIAL_PROPS)?.let {
            try {
                gsonParser.gson.fromJson<Map<String, Any>>(it, object : TypeToken<Map<String, Any>>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(gsonParser, e)
                null
            }
        }?.toMutableMap()?.also {
            it[KEY_INSTANCE_ID] = instanceId
            it[KEY_ANALYTICS_NAME] = intent.getStringExtra(KEY_ANALYTICS_NAME)
        }?.toMap()
    }

    /**
     * React Native calls this when JS does not consume a back press. It goes straight to super
     * because this class's onBackPressed would hand the press back to JS again.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * The screen name reported through CoreActivity is the spencer module extra, not the JS
     * component name.
     */
    override fun getScreenName(): String? {
        return spencerModuleName
    }

    private fun getMainComponentName(): String? {
        return reactNativeModuleName
    }

    /**
     * When true, this activity finishes after an activity it started returns
     * PROPEGATE_CLOSE_ACTIONS_RESULT; see onActivityResult.
     */
    internal val closeOnResult by lazy {
        intent.getBooleanExtra(KEY_CLOSE_ON_RESULT, false)
    }

    /**
     * Hash of the activity, passed in through [IntentFactory.create]
     */
    internal val rnActivityHash by lazy {
        intent.getStringExtra(KEY_RN_ACTIVITY_HASH)
    }

    protected fun createReactActivityDelegate(): ReactActivityDelegate {
        return ReactActivityDelegate(this, getMainComponentName())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // loadApp requires mReactRootView to be null, so it runs once per activity object, with
        // the module name as the JS component key.
        loadApp(reactNativeModuleName)
        forceLocale()
    }

    /**
     * The host pause, WILL_UNFOCUS and ON_PAUSE are skipped when no React instance exists, whereas
     * onStop always sends its events.
     */
    override fun onPause() {
        super.onPause()
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onHostPause(plainActivity)
            RNScreenLifecycleEvents.sendEvent(RNScreenLifecycleEventTypes.WILL_UNFOCUS, instanceId)
            SpencerRNEvents.sendAndroidLifecycle(AndroidLifecycleEvents.ON_PAUSE, instanceId)
        }
    }

    /**
     * Opening the screen sends WILL_FOCUS here, then DID_FOCUS in onResume. Leaving sends
     * WILL_UNFOCUS in onPause, then DID_UNFOCUS in onStop.
     */
    override fun onStart() {
        super.onStart()
        RNScreenLifecycleEvents.sendEvent(RNScreenLifecycleEventTypes.WILL_FOCUS, instanceId)
        SpencerRNEvents.sendAndroidLifecycle(AndroidLifecycleEvents.ON_START, instanceId)
    }

    override fun onStop() {
        super.onStop()
        RNScreenLifecycleEvents.sendEvent(RNScreenLifecycleEventTypes.DID_UNFOCUS, instanceId)
        SpencerRNEvents.sendAndroidLifecycle(AndroidLifecycleEvents.ON_STOP, instanceId)
    }

    /**
     * Get the [ReactNativeHost] used by this app. Assumes
     * [Activity.getApplication] is an instance of [ReactApplication] and calls
     * [ReactApplication.getReactNativeHost].
     */
    protected val reactNativeHost: ReactNativeHost
        get() = (plainActivity.application as ReactApplication).reactNativeHost

    override fun onResume() {
        super.onResume()
        if (reactNativeHost.hasInstance()) {
            // Passing this activity as the back handler is what lets React Native call
            // invokeDefaultOnBackPressed on it.
            reactNativeHost.reactInstanceManager.onHostResume(plainActivity, plainActivity as DefaultHardwareBackBtnHandler)
            RNScreenLifecycleEvents.sendEvent(RNScreenLifecycleEventTypes.DID_FOCUS, instanceId)
            SpencerRNEvents.sendAndroidLifecycle(AndroidLifecycleEvents.ON_RESUME, instanceId)
        }
        // Runs the permission result stored by onRequestPermissionsResult once, then clears it so
        // later resumes do not repeat it.
        mPermissionsCallback?.also {
            it.invoke()
            mPermissionsCallback = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The root view is unmounted and dropped before the host is told of the destruction.
        if (mReactRootView != null) {
            mReactRootView?.unmountReactApplication()
            mReactRootView = null
        }
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onHostDestroy(plainActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onActivityResult(plainActivity, requestCode, resultCode, data)
        }

        // Lets a chain of closeOnResult activities collapse: a child finishing with result 999
        // makes this one finish too.
        if (closeOnResult && resultCode == PROPEGATE_CLOSE_ACTIONS_RESULT) {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Tracking the fast-forward press is what lets onKeyLongPress fire for it, and only in
        // developer support mode.
        if (reactNativeHost.hasInstance() && reactNativeHost.useDeveloperSupport && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            event.startTracking()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // In developer support mode, Menu opens the dev options, a double tap of R reloads the JS
        // bundle, and Back is routed through onBackPressed. All other keys get the default
        // handling.
        if (reactNativeHost.hasInstance() && reactNativeHost.useDeveloperSupport) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                reactNativeHost.reactInstanceManager.showDevOptionsDialog()
                return true
            }
            val didDoubleTapR = Assertions.assertNotNull(mDoubleTapReloadRecognizer)
                .didDoubleTapR(keyCode, plainActivity.currentFocus)
            if (didDoubleTapR) {
                reactNativeHost.reactInstanceManager.devSupportManager.handleReloadJS()
                return true
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        if (reactNativeHost.hasInstance() && reactNativeHost.useDeveloperSupport && (keyCode == KeyEvent.KEYCODE_M || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
            reactNativeHost.reactInstanceManager.showDevOptionsDialog()
            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onBackPressed() {
        // Posted to the UI thread. With an instance, JS gets the press first and may call back
        // into invokeDefaultOnBackPressed.
        runOnUiThread {
            if (reactNativeHost.hasInstance()) {
                reactNativeHost.reactInstanceManager.onBackPressed()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // With an instance, new intents go only to React Native and not to super.
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onNewIntent(intent)
        } else {
            super.onNewIntent(intent)
        }
    }

    private var mPermissionListener: PermissionListener? = null
    private var mPermissionsCallback: Callback? = null

    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        // Only one listener is kept, so a new request replaces a listener that is still waiting.
        mPermissionListener = listener
        plainActivity.requestPermissions(permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mPermissionsCallback = Callback {
            // delivered to the listener on the next onResume
            if (mPermissionListener != null) {
                // A listener that returns false stays registered and receives later results too.
                if (mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null
                }
            }
        }
    }

    protected val reactInstanceManager: ReactInstanceManager
        get() = reactNativeHost.reactInstanceManager

    protected open fun loadApp(appKey: String) {
        // Throws IllegalStateException when a root view already exists. The launch options come
        // from getLaunchOptions.
        check(mReactRootView == null) { "Cannot loadApp while app is already running." }
        mReactRootView = createRootView()
        mReactRootView?.startReactApplication(reactNativeHost.reactInstanceManager, appKey, getLaunchOptions())
        plainActivity.setContentView(mReactRootView)
    }

    /**
     * The activity used for every host call, the content view and permission requests. It is this
     * instance unless a subclass overrides it.
     */
    protected open val plainActivity: Activity
        get() = this

    /**
     * Returns a custom implementation for `ReactRootView`. This is used in
     * [loadApp] method when initializing `ReactRootView`.
     */
    protected open fun createRootView(): ReactRootView {
        return ReactRootView(this)
    }

    /**
     * Get the launch options to be used when creating the root react view for this activity.
     * Returns `null` when there are no initial properties.
     *
     * @return the launch options to be used for the `ReactInstance`.
     */
    protected fun getLaunchOptions(): Bundle? {
        initialProperties?.also { map ->
            SpencerMapParser.toBundle(map)?.also {
                // Besides the entries toBundle converts, the whole map is stored again as one JSON
                // string under BUNDLE_INITIAL_PROPERTIES. If toBundle yields null, the method
                // falls through to null.
                it.putString(BUNDLE_INITIAL_PROPERTIES, GsonParser.singleton.GsonDataToString(initialProperties))
                return it
            }
        }
        return null
    }

    protected var mReactRootView: ReactRootView? = null
    private val mDoubleTapReloadRecognizer = DoubleTapReloadRecognizer()

    private fun forceLocale() {
        // Applies localeManager's preferred locale to the resources of the activity RNHostKeeper
        // reports as current, which need not be this one. Nothing happens when that activity is
        // null.
        RNHostKeeper.getCurrentActivity()?.also {
            val changedConfiguration = localeManager.forceLocale(
                it,
                localeManager.fetchPreferredLocale()
            )

            it.resources.updateConfiguration(changedConfiguration, null)
        }
    }

    companion object IntentFactory : KoinComponent {
        const val KEY_SPENCER_MODUlE = "KEY_SPENCER_MODUlE"
        const val KEY_REACT_NATIVE_MODUlE = "KEY_REACT_NATIVE_MODUlE"
        const val KEY_INITIAL_PROPS = "KEY_INITIAL_PROPS"
        /**
         * KEY_INSTANCE_ID only names an initial property. KEY_ANALYTICS_NAME names both the Intent
         * extra and the property it is copied into.
         */
        const val KEY_INSTANCE_ID = "instanceId"
        const val KEY_ANALYTICS_NAME = "moduleAnalyticsName"
        const val KEY_CLOSE_ON_RESULT = "KEY_CLOSE_ON_RESULT"
        const val KEY_RN_ACTIVITY_HASH = "KEY_RN_ACTIVITY_HASH"

        /**
         * Result code compared in onActivityResult when closeOnResult is set.
         */
        const val PROPEGATE_CLOSE_ACTIONS_RESULT = 999

        private const val BUNDLE_INITIAL_PROPERTIES = "initialPropertiesFromAndroid"

        /**
         * Injected lazily through Koin the first time a create call needs it.
         */
        private val aggregatedConfig by inject<AggregatedConfig<AggregatedConfigModel>>()

        /**
         * analyticsName defaults to spencerModuleName and rnActivityHash to a fresh UUID.
         * initialProperties are JSON-encoded here and decoded again in the activity. The built
         * Intent is passed to aggregatedConfig.applyToIntent with the module name, and whatever
         * that returns is returned.
         */
        @JvmOverloads
        fun create(
            activity: CoreActivity,
            reactNativeModuleName: String,
            spencerModuleName: String,
            initialProperties: Map<String, Any>,
            closeOnResult: Boolean = false,
            analyticsName: String = spencerModuleName,
            rnActivityHash: String = UUID.randomUUID().toString()
        ) = Intent(activity, SpencerReactNativeActivity::class.java).also {
            it.putExtra(KEY_REACT_NATIVE_MODUlE, reactNativeModuleName)
            it.putExtra(KEY_SPENCER_MODUlE, spencerModuleName)
            it.putExtra(KEY_INITIAL_PROPS, GsonParser.singleton.GsonDataToString(initialProperties))
            it.putExtra(KEY_CLOSE_ON_RESULT, closeOnResult)
            it.putExtra(KEY_ANALYTICS_NAME, analyticsName)
            it.putExtra(KEY_RN_ACTIVITY_HASH, rnActivityHash)
        }.let { aggregatedConfig.applyToIntent(it, spencerModuleName) }

        /**
         * The route becomes the React Native component name and routerModuleKey the spencer
         * module, while the other options keep their defaults.
         */
        @JvmName("createForRoute")
        fun create(context: CoreActivity, route: String, routerModuleKey: String, initialProperties: Map<String, Any>): Intent =
            create(activity = context, reactNativeModuleName = route, spencerModuleName = routerModuleKey, initialProperties = initialProperties)

        /** [isPresented] (shown modally) reaches JS as the initial property "isPresented". */
        @JvmName("createScreen")
        fun create(from: CoreActivity, screenName: String, moduleName: String, initialProperties: Map<String, Any>, isPresented: Boolean = false): Intent =
            create(activity = from, reactNativeModuleName = screenName, spencerModuleName = moduleName, initialProperties = initialProperties + ("isPresented" to isPresented))
    }

}
