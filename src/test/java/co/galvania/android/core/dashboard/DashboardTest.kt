/*
 * Checks that the launcher opens the native dashboard with its menu items and synced cards. It
 * also checks that a deep link given at start is routed once and is not fired again when the
 * dashboard resumes.
 */
package co.galvania.android.core.dashboard

import android.net.Uri
import co.galvania.android.AppTest
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.lunch.lunchoverview.LunchOverviewActivity
import com.appstrakt.android.spencer.core.navigation.RouteManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.util.ReflectionHelpers

class DashboardTest : AppTest() {

    @Test
    fun launcherOpensTheNativeDashboardWithMenuItemsAndSyncedCards() {
        assertTrue(launcher() is NativeDashboardActivity)
        listOf("Lunch", "Org chart", "Today's lunch at The Canteen", "Today's lunch at Rooftop Bistro", "Fire drill in building A")
            .forEach { waitFor(text = it) }
    }

    @Test
    fun deepLinkGivenAtStartIsFiredOnce() {
        assertTrue(launcher("spencer://module_lunchmenu/overview") is LunchOverviewActivity)
        // The dashboard sits just under the lunch overview on the activity stack.
        val dashboard = stack[stack.size - 2]
        back()
        // Calls onResume by reflection. settle returning the dashboard shows that the start link
        // did not fire a second time.
        ReflectionHelpers.callInstanceMethod<Any>(dashboard, "onResume")
        assertEquals(dashboard, settle())
        // navigate returns false for a route of an unknown module.
        assertFalse(get<RouteManager>().navigate(dashboard as CoreActivity, Uri.parse("spencer://module_unknown/overview")))
    }
}
