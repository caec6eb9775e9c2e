/*
 * Logs a screen view on each resume, covers the screen with a loading overlay, and routes activity
 * and permission results. Results go through two maps keyed by request code: a callback or subject
 * is stored when the request starts and removed when its result arrives, so each is answered at
 * most once and results with no entry are ignored.
 */
package co.galvania.android.core.app

import android.content.Intent
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.error.view.ErrorView
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.spencer.core.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Base of every screen: screen tracking, loading and error views, permission requests and
 * activity results delivered to a callback.
 */
abstract class CoreActivity : AppCompatActivity() {

    private val resultCallbacks = mutableMapOf<Int, ActivityResultCallback>()
    private val permissionResults = mutableMapOf<Int, PublishSubject<Boolean>>()
    private var loadingView: View? = null

    open fun getScreenName(): String? = null

    /**
     * When true, every resume is logged as a view of [getScreenName].
     */
    open fun getUseDefaultTracker(): Boolean = true

    /**
     * Null when the intent lacks the extra; the log line then reads "module null".
     */
    open fun getModuleAnalyticsName(): String? = intent?.getStringExtra(KEY_MODULE_ANALYTICS_NAME)

    override fun onResume() {
        super.onResume()
        if (getUseDefaultTracker()) {
            ServiceProvider.get(LoggingService::class.java)
                .log(this, "Screen view ${getScreenName()} (module ${getModuleAnalyticsName()})")
        }
    }

    fun showError(errorView: ErrorView, t: Throwable, retry: View.OnClickListener) {
        errorView.showError(t, retry)
    }

    fun showLoadingView(skeleton: SkeletonViewGroup, show: Boolean) {
        skeleton.showLoadingView(show)
    }

    /**
     * Covers the screen with the loader until [hideLoading].
     */
    fun showLoading() {
        // A second call before hideLoading adds no second overlay.
        if (loadingView == null) {
            val content = findViewById<ViewGroup>(android.R.id.content)
            // Inflated with the content as parent for its layout params but not attached, then
            // added as the last child so it lies over the screen.
            loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading_overlay, content, false)
            content.addView(loadingView)
        }
    }

    fun hideLoading() {
        // Does nothing when no overlay is shown.
        loadingView?.let { findViewById<ViewGroup>(android.R.id.content).removeView(it) }
        loadingView = null
    }

    /**
     * A new object each call, but all share this activity's pending-permission map.
     */
    fun rxPermissions(): RxPermissions = RxPermissions()

    fun startActivityForResult(intent: Intent, requestCode: Int, callback: ActivityResultCallback) {
        // A later request with the same code replaces this callback.
        resultCallbacks[requestCode] = callback
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultCallbacks.remove(requestCode)?.result(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionResults.remove(requestCode)?.apply {
            // An empty grant array, as when the request is cancelled, counts as denied.
            onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            onComplete()
        }
    }

    /**
     * Asks for one permission at a time; emits whether it is granted, at once when it already is.
     */
    inner class RxPermissions {
        fun request(permission: String): Observable<Boolean> {
            if (ContextCompat.checkSelfPermission(this@CoreActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                return Observable.just(true)
            }
            // The code is 4100 plus the count of pending requests: 4100 when none is pending, 4101
            // with one.
            val requestCode = PERMISSION_REQUEST_BASE + permissionResults.size
            // A PublishSubject gives the result only to observers subscribed when it arrives, so
            // subscribe before the result comes back.
            return PublishSubject.create<Boolean>().also {
                permissionResults[requestCode] = it
                requestPermissions(arrayOf(permission), requestCode)
            }
        }
    }

    companion object {
        const val KEY_MODULE_ANALYTICS_NAME = "module_analytics_name"
        private const val PERMISSION_REQUEST_BASE = 4100
    }
}
