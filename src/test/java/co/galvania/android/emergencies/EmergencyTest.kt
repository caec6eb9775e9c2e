/*
 * Checks the emergency module: the dashboard card shows the time since publishing and opens the
 * detail, and the detail route is accepted only with an id.
 */
package co.galvania.android.emergencies

import android.net.Uri
import co.galvania.android.AppTest
import co.galvania.android.core.app.CoreActivity
import com.appstrakt.android.spencer.core.navigation.RouteManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EmergencyTest : AppTest() {

    @Test
    fun cardShowsTimeSincePublishingAndOpensTheDetail() {
        launcher()
        waitFor(text = "2 hours ago")
        tap("Fire drill in building A")
        assertTrue(top is EmergencyDetailActivity)
        waitFor(text = "Leave the building by the nearest exit and gather at the car park.")
    }

    @Test
    fun routeOpensTheEmergencyOfAnIdAndNeedsTheId() {
        val dashboard = launcher() as CoreActivity
        // Without the id parameter, navigate refuses the route.
        assertFalse(get<RouteManager>().navigate(dashboard, Uri.parse("spencer://module_emergency/detail")))
        // With id e-2 the route is accepted, and after settle the detail of that emergency is on
        // top.
        assertTrue(get<RouteManager>().navigate(dashboard, Uri.parse("spencer://module_emergency/detail?id=e-2")))
        settle()
        assertTrue(top is EmergencyDetailActivity)
        // The started detail carries the module's analytics name as an intent extra.
        assertEquals(EmergencyConstants.ANALYTICS_NAME, top.intent.getStringExtra(CoreActivity.KEY_MODULE_ANALYTICS_NAME))
        waitFor(text = "Avoid the east wing of floor 3 until further notice.")
    }
}
