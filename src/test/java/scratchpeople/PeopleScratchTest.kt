package scratchpeople

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.galvania.android.core.api.di.API_SETTINGS
import co.galvania.android.core.api.di.KEY_API_BASE_URL
import co.galvania.android.core.api.session.SessionStarter
import co.galvania.android.core.sites.detail.SiteDetailActivity
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.core.user.detail.search.ColleagueSearchModelType
import co.galvania.android.orgchart.chart.ChartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import standin.backend.BackendStandIn
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PeopleScratchTest {

    fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
    fun find(v: View, t: String): View? = when {
        v is TextView && v.text.toString() == t && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), t) }.firstOrNull()
        else -> null
    }
    fun waitFor(a: android.app.Activity, t: String) {
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (find(a.window.decorView, t) != null) return; Thread.sleep(50) }
        error("no $t in " + texts(a.window.decorView))
    }
    fun tap(a: android.app.Activity, t: String) {
        var v: View? = find(a.window.decorView, t)!!
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick(); shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun all() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val b = BackendStandIn.fromFile(File("example-data.json")).start()
        app.getSharedPreferences(API_SETTINGS, 0).edit().putString(KEY_API_BASE_URL, b.url).commit()
        GlobalContext.get().koin.get<SessionStarter>().start().blockingAwait()

        println("SEARCH " + ColleagueSearchModelType().search(app, "peet").blockingFirst().size + " " + ColleagueSearchModelType().search(app, "ch").blockingFirst().size)

        val chart = Robolectric.buildActivity(ChartActivity::class.java, ChartActivity.createIntent(app)).setup().get()
        waitFor(chart, "Carla Janssens"); waitFor(chart, "Dirk Wouters")
        println("CHART " + texts(chart.window.decorView))
        tap(chart, "Bram Claes")
        waitFor(chart, "Manager: Ann Peeters")
        println("DETAIL " + texts(chart.window.decorView))
        tap(chart, "Manager: Ann Peeters"); waitFor(chart, "Manager: Carla Janssens")
        chart.onBackPressed(); shadowOf(Looper.getMainLooper()).idle()
        println("BACK1 " + texts(chart.window.decorView))
        chart.onBackPressed(); shadowOf(Looper.getMainLooper()).idle()
        println("BACK2 " + texts(chart.window.decorView) + " finishing=" + chart.isFinishing)
        chart.onBackPressed(); shadowOf(Looper.getMainLooper()).idle()
        println("BACK3 finishing=" + chart.isFinishing)

        val s = Robolectric.buildActivity(ChartActivity::class.java, ChartActivity.createIntent(app, "u-3", "search_colleague")).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        println("SEARCH@700 " + shadowOf(s.get()).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        println("SEARCH@900 " + shadowOf(s.get()).nextStartedActivity)

        val u = Robolectric.buildActivity(UserDetailActivity::class.java, UserDetailActivity.createIntent(app, "u-4")).setup().get()
        waitFor(u, "Dirk Wouters")
        println("USER " + texts(u.window.decorView))
        tap(u, "Close"); println("USER closed " + u.isFinishing)
        tap(u, "Brussels Office")
        println("SITE intent " + shadowOf(u).nextStartedActivity)

        val site = Robolectric.buildActivity(SiteDetailActivity::class.java, SiteDetailActivity.createIntent(app, "site-3")).setup().get()
        waitFor(site, "Ghent Warehouse")
        println("SITE " + texts(site.window.decorView))
        tap(site, "Close"); println("SITE closed " + site.isFinishing)
        b.stop()
    }
}
