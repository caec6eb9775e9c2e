/*
 * Checks the org chart module. It covers the signed-in user's chart with its detail panel and back
 * navigation, and the search_colleague route, which opens search after a delay unless the chart is
 * stopped first. It also covers closing the user and site details. idleFor moves the main looper
 * clock by hand to step through the delay.
 */
package co.galvania.android.orgchart

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import co.galvania.android.AppTest
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.ORG_CHART
import co.galvania.android.core.dashboard.BaseDashboardActivity
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.sites.detail.SiteDetailActivity
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.orgchart.chart.ChartActivity
import co.novemberfive.android.spencer.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PeopleTest : AppTest() {

    /**
     * Moves the main looper clock forward by ms and runs the work that falls due in that time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun chartOfSignedInUserWithDetailPanel() {
        launcher("spencer://module_organizational_chart/overview")
        waitFor(text = "Dirk Wouters")
        // texts lists the chart in this order, 13 entries, and the same count must be back after
        // returning from the detail.
        assertEquals(listOf("Manager", "Carla Janssens", "Operations director", "Colleague", "Ann Peeters", "Office manager",
            "Report", "Bram Claes", "Chef", "Report", "Dirk Wouters", "Receptionist", "Spencer"), texts())
        tap("Dirk Wouters")
        waitFor(text = "dirk.wouters@galvania.co")
        tap("Manager: Ann Peeters")
        waitFor(text = "ann.peeters@galvania.co")
        // back closes the manager's detail and shows the earlier person's detail again.
        back()
        waitFor(text = "dirk.wouters@galvania.co")
        assertTrue(back() is ChartActivity)
        assertEquals(13, texts().size)
        assertTrue(back() is BaseDashboardActivity)
    }

    @Test
    fun searchColleagueOpensAfterDelayUnlessStopped() {
        launcher("spencer://module_organizational_chart/search_colleague?uuid=u-3")
        waitFor(text = "Ann Peeters")
        // After 600 ms the chart is still on top. After 300 ms more the search is open, so the
        // delay ends between the two checks.
        idleFor(600)
        assertTrue(settle(50) is ChartActivity)
        idleFor(300)
        assertTrue(settle(50) is SearchDetailActivity)
        // Typing a surname filters the results, so the matching hit can be tapped.
        top.findViewById<EditText>(R.id.search_detail_field).setText("wouters")
        assertTrue(tap("Dirk Wouters") is UserDetailActivity)

        // A second chart for the same route is paused and stopped before its delay ends. A full
        // second later no activity has been started.
        Robolectric.buildActivity(ChartActivity::class.java, ChartActivity.createIntent(app, "u-3", "search_colleague"))
            .setup().pause().stop()
        idleFor(1000)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun userAndSiteDetailCloseFinishThem() {
        signIn()
        // Started directly with ORG_CHART as entry point, which the fragment must receive as its
        // entry_point argument.
        start(UserDetailActivity.createIntent(app, "u-4", ORG_CHART))
        waitFor(text = "Dirk Wouters")
        assertEquals(listOf("Close", "Dirk Wouters", "Receptionist", "dirk.wouters@galvania.co", "Brussels Office",
            "Manager: Ann Peeters"), texts())
        assertEquals(ORG_CHART, (top as AppCompatActivity).supportFragmentManager.fragments[0].requireArguments()["entry_point"])
        assertTrue(tap("Brussels Office") is SiteDetailActivity)
        waitFor(text = "Rue Neuve 10, 1000 Brussels")
        // Close on the site detail returns to the user detail. Close there finishes the last
        // activity, so tap returns null.
        assertTrue(tap("Close") is UserDetailActivity)
        assertNull(tap("Close"))
    }
}
