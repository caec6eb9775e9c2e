package co.galvania.android

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import co.galvania.android.core.api.di.API_SETTINGS
import co.galvania.android.core.api.di.KEY_API_BASE_URL
import co.galvania.android.core.api.session.SessionStarter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn
import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts the app as a device would: the backend stand-in serving the data, the API base URL setting
 * pointing at it. Started activities are followed like a back stack; waits run the paused main
 * looper while the app's io threads work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: BackendStandIn
    val app get() = RuntimeEnvironment.getApplication()
    val stack = mutableListOf<Activity>()
    val top get() = stack.last()
    /** Started intents for other apps or the system (a viewer, the permission dialog). */
    val external = mutableListOf<Intent>()
    /** Whether the main looper's clock moves on with the time that waits take (the start command's); tests keep it still. */
    open val clockFollowsWaits = false

    /** The data the backend serves; a test changes it here. */
    open fun data(file: File = File(System.getProperty("device.data") ?: "example-data.json")): JsonObject =
        JsonParser.parseString(file.readText()).asJsonObject

    /** Workers of Schedulers.io() (which the app's API calls run on) with their tasks not yet done. */
    private val ioWorkers = ConcurrentHashMap<Scheduler.Worker, AtomicInteger>()
    private val ioBusy get() = ioWorkers.any { (worker, tasks) -> tasks.get() > 0 && !worker.isDisposed }

    @Before
    fun startBackend() {
        backend = BackendStandIn(data()).start()
        app.getSharedPreferences(API_SETTINGS, 0).edit().putString(KEY_API_BASE_URL, backend.url).commit()
        RxJavaPlugins.setIoSchedulerHandler { io ->
            object : Scheduler() {
                override fun createWorker(): Worker {
                    val worker = io.createWorker()
                    val tasks = AtomicInteger().also { ioWorkers[worker] = it }
                    return object : Worker() {
                        override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
                            tasks.incrementAndGet()
                            return worker.schedule({ try { run.run() } finally { tasks.decrementAndGet() } }, delay, unit)
                        }
                        override fun dispose() = worker.dispose()
                        override fun isDisposed() = worker.isDisposed
                    }
                }
            }
        }
    }

    @After
    fun stopApp() {
        RxJavaPlugins.setIoSchedulerHandler(null)
        backend.stop()
        stopKoin()
    }

    fun signIn() = SessionStarter.start().blockingAwait()

    inline fun <reified T : Any> get(): T = KoinContextHandler.get().get()

    /** Starts [intent] as the new top activity, then follows what it starts. */
    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack += Robolectric.buildActivity(cls, intent).setup().get()
        return settle()!!
    }

    fun launcher(link: String? = null) = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply {
        link?.let { action = Intent.ACTION_VIEW; data = android.net.Uri.parse(it) }
    })

    /**
     * Runs the main looper for [millis], then on (up to 30 s) until the app's io work (its API calls, whose replies
     * come on io threads) is done and delivered, following started and finished activities.
     */
    fun settle(millis: Long = 1500): Activity? {
        var waited = 0L
        while (true) {
            val ioWasDone = !ioBusy
            runMainLooper()
            stack.removeAll { it.isFinishing }
            shadowOf(app).nextStartedActivity?.let { if (it.component != null) return start(it) else external += it }
            if (waited >= millis && (ioWasDone && !ioBusy || waited >= 30_000)) return stack.lastOrNull()
            Thread.sleep(50)
            waited += 50
        }
    }

    /** Runs the main looper's due tasks, after moving its clock on by the 50 ms that each wait's step takes if [clockFollowsWaits]. */
    private fun runMainLooper() = shadowOf(Looper.getMainLooper()).run { if (clockFollowsWaits) idleFor(Duration.ofMillis(50)) else idle() }

    fun waitFor(activity: Activity = top, text: String): View {
        repeat(600) {
            runMainLooper()
            find(activity.window.decorView, text)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("No \"$text\" in ${texts(activity)}")
    }

    /** Taps the view showing [text] (or with [text] as its content description), in the open dialog if there is one, else in the top activity. */
    fun tap(text: String): Activity? {
        var view: View? = dialog()?.let { find(it.window!!.decorView, text) } ?: waitFor(top, text)
        while (view != null && !view.hasOnClickListeners() && view.parent !is AdapterView<*>) view = view.parent as? View
        (view!!.parent as? AdapterView<*>)?.let { it.performItemClick(view, it.getPositionForView(view), 0) } ?: view.performClick()
        return settle()
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun back(): Activity? {
        top.onBackPressed()
        return settle()
    }

    fun texts(activity: Activity = top): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun find(view: View, text: String): View? =
        find(view) { it is TextView && it.text.toString() == text || it.contentDescription?.toString() == text }

    /** The first shown view in [view]'s tree that [match]es. */
    fun find(view: View, match: (View) -> Boolean): View? = when {
        !view.isShown -> null
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }
}
