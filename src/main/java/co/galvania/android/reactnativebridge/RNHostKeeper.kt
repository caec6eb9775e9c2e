/*
 * Tracks the app's current activity through lifecycle callbacks on the registered Application, and
 * reaches the React context through that Application's React Native host. The activity is held
 * weakly and cleared when that same activity is destroyed.
 */
package co.galvania.android.reactnativebridge

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.ref.WeakReference

/**
 * Keeps the app's current activity (the last one created, started or resumed) and reaches the
 * React context of the app's React Native host.
 */
object RNHostKeeper : Application.ActivityLifecycleCallbacks {

    private var application: Application? = null
    /**
     * Weak, so keeping an activity here never stops it being collected after it ends.
     */
    private var currentActivity = WeakReference<Activity>(null)

    /**
     * Unregisters from a previous application first, so calling register again never delivers
     * callbacks twice.
     */
    fun register(application: Application) {
        this.application?.unregisterActivityLifecycleCallbacks(this)
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun getCurrentActivity(): Activity? = currentActivity.get()

    /** The React context, once the host has made its instance. */
    fun getReactContext(): ReactApplicationContext? =
        (application as? ReactApplication)?.reactNativeHost?.takeIf { it.hasInstance() }?.reactInstanceManager?.currentReactContext

    private fun keep(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = keep(activity)
    override fun onActivityStarted(activity: Activity) = keep(activity)
    override fun onActivityResumed(activity: Activity) = keep(activity)
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    /**
     * Cleared only if the destroyed activity is still current, since a newer activity may already
     * have replaced it.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity.get() === activity) currentActivity.clear()
    }
}
