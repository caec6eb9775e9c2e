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

    /** The data the backend serves; a test changes it here. */
    open fun data(file: File = File(System.getProperty("device.data") ?: "example-data.json")): JsonObject =
        JsonParser.parseString(file.readText()).asJsonObject

    @Before
    fun startBackend() {
        backend = BackendStandIn(data()).start()
        app.getSharedPreferences(API_SETTINGS, 0).edit().putString(KEY_API_BASE_URL, backend.url).commit()
    }

    @After
    fun stopApp() {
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

    /** Runs the main looper for [millis] (network replies come on io threads), following started and finished activities. */
    fun settle(millis: Long = 1500): Activity? {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idle()
            stack.removeAll { it.isFinishing }
            shadowOf(app).nextStartedActivity?.let { if (it.component != null) return start(it) else external += it }
            Thread.sleep(50)
        }
        return stack.lastOrNull()
    }

    fun waitFor(activity: Activity = top, text: String): View {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            find(activity.window.decorView, text)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("No \"$text\" in ${texts(activity)}")
    }

    /** Taps the view showing [text], in the open dialog if there is one, else in the top activity. */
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

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
