/*
 * Checks the lunch module against the backend data from AppTest: site switching in the overview,
 * the detail's day pager, the dashboard card, error and empty views, the location permission, and
 * the sort order of stations and restaurants. Each test edits backend.data or the company config
 * before launcher(), so the app reads the changed data.
 */
package co.galvania.android.lunch

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import co.galvania.android.AppTest
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.utils.withFirstDayOfWeek
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.Restaurant
import co.galvania.android.lunch.restaurantdetail.RestaurantDetailActivity
import co.galvania.android.core.api.data.HrefLink
import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.appstrakt.android.spencer.core.utils.GsonParser
import com.google.gson.JsonArray
import androidx.viewpager.widget.ViewPager
import org.joda.time.DateTime
import org.joda.time.Days
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LunchTest : AppTest() {

    /**
     * The first day of the current week at midnight, computed anew on each read. The detail's
     * start date must equal it.
     */
    private val monday get() = DateTime.now().withFirstDayOfWeek().withTimeAtStartOfDay()

    /**
     * Builds a lunch_detail route with SpencerUriBuilder. clear() first drops anything left in the
     * builder, then each pair is set as a parameter.
     */
    private fun detailLink(vararg params: Pair<String, String>): Uri = get<SpencerUriBuilder>().clear()
        .setPath("module_lunchmenu/lunch_detail").apply { params.forEach { setParam(it.first, it.second) } }.build()

    @Test
    fun overviewOpensOnTheUsersSiteAndSwitchesSites() {
        // Empties the menu items of the first station of the second restaurant, so the overview
        // can show "No menu available".
        backend.data.getAsJsonObject("lunch").getAsJsonArray("restaurants")[1].asJsonObject
            .getAsJsonArray("food_stations")[0].asJsonObject.add("menu_items", JsonArray())
        launcher()
        tap("Lunch")
        waitFor(text = "Club sandwich")
        // Taps the shown site name, then the other site, to switch the overview.
        tap("Brussels Office")
        tap("Antwerp HQ")
        waitFor(text = "Rooftop Bistro")
        waitFor(text = "No menu available")
        tap("The Canteen")
        assertTrue(top is RestaurantDetailActivity)
        waitFor(text = "Caesar salad")
    }

    @Test
    fun detailOpensOnTheSelectedDayWithinTheWeeks() {
        launcher()
        val link = detailLink("resto_id" to "r-1", "resto_name" to "The Canteen", "site_id" to "site-1",
            "KEY_SELECTED_DATE" to GsonParser.singleton.GsonDataToString(monday.plusDays(3))!!)
        assertTrue(get<RouteManager>().navigate(top as CoreActivity, link))
        settle()
        val detail = top as RestaurantDetailActivity
        // Three days after the start of the week is page index 3, so the pager opens on the
        // selected day.
        assertEquals(3, detail.findViewById<ViewPager>(R.id.pgr_list).currentItem)
        waitFor(detail, "Veggie burger")
        assertEquals(monday, detail.intent.getSerializableExtra(RestaurantDetailActivity.KEY_START_DATE))
        // The range ends on the last day of the second week: start plus two weeks minus one day,
        // 13 days after the start.
        assertEquals(monday.plusWeeks(2).minusDays(1), detail.intent.getSerializableExtra(RestaurantDetailActivity.KEY_END_DATE))

        // A missing resto_name, a missing resto_id or a date that does not parse each make
        // navigate refuse. settle returning the same detail shows that nothing new opened.
        assertFalse(get<RouteManager>().navigate(detail, detailLink("resto_id" to "r-1", "site_id" to "site-1")))
        assertFalse(get<RouteManager>().navigate(detail, detailLink("resto_name" to "The Canteen", "site_id" to "site-1")))
        assertFalse(get<RouteManager>().navigate(detail, detailLink("resto_id" to "r-1", "resto_name" to "The Canteen", "site_id" to "site-1",
            "KEY_SELECTED_DATE" to "tomorrow")))
        assertEquals(detail, settle())
    }

    @Test
    fun syncedCardOpensTodaysMenu() {
        // Today's index from the first day of the week, 0 to 6. It is both the expected pager page
        // and the day_offset matched in the data.
        val today = Days.daysBetween(monday, DateTime.now()).days
        // The menu items of the second station of the first restaurant.
        val grill = backend.data.getAsJsonObject("lunch").getAsJsonArray("restaurants")[0].asJsonObject
            .getAsJsonArray("food_stations")[1].asJsonObject.getAsJsonArray("menu_items").map { it.asJsonObject }
        launcher()
        waitFor(text = "Today's lunch at The Canteen")
        // day_offset is either one number or an array of numbers. Every item offered today must
        // appear on the card.
        grill.filter { item -> item["day_offset"].let { if (it.isJsonArray) it.asJsonArray.map { o -> o.asInt } else listOf(it.asInt) }.contains(today) }
            .forEach { waitFor(text = it["name"].asString) }
        tap("See menu")
        val detail = top as RestaurantDetailActivity
        // See menu opens the detail on today's page.
        assertEquals(today, detail.findViewById<ViewPager>(R.id.pgr_list).currentItem)
    }

    /**
     * The custom configuration of the first module in company_config, read live so a test can
     * change it before launch.
     */
    private fun lunchConfig() = backend.data.getAsJsonObject("company_config").getAsJsonArray("modules")[0].asJsonObject
        .getAsJsonObject("custom_configuration")

    @Test
    fun errorViewRetries() {
        launcher()
        // Removing sites makes the overview's load fail. The removed element is kept so it can be
        // put back before the retry.
        val sites = backend.data.remove("sites")
        tap("Lunch")
        waitFor(text = "Try again")
        backend.data.add("sites", sites)
        tap("Try again")
        waitFor(text = "Club sandwich")
    }

    @Test
    fun noLunchSiteShowsTheEmptyViewAndNoCard() {
        // An empty list of lunch sites leaves no See menu card on the dashboard and gives the
        // overview its empty view.
        lunchConfig().add("sites_available_for_lunch", JsonArray())
        launcher()
        // Waits for another card first, so the missing See menu is checked only after the
        // dashboard has loaded.
        waitFor(text = "Fire drill in building A")
        assertFalse(texts().contains("See menu"))
        tap("Lunch")
        waitFor(text = "Nothing to show here.")
    }

    @Test
    fun locationBasedOverviewAsksForTheLocation() {
        lunchConfig().addProperty("location_based", true)
        launcher()
        tap("Lunch")
        tap("Turn on location")
        // Robolectric records the permission request. The test answers it itself by granting the
        // permission and calling onRequestPermissionsResult with the same request code.
        val request = shadowOf(top).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        // Once the permission is granted, "Nearby restaurants" is not shown and the menu loads.
        assertFalse(texts().contains("Nearby restaurants"))
        waitFor(text = "Club sandwich")
    }

    @Test
    fun stationsAndRestaurantsSortHighlightedThenPositionThenName() {
        fun station(name: String, position: Int, highlighted: Boolean = false) = Foodstation(name, name, position, null, highlighted)
        assertEquals(listOf("Grill", "Bar", "deli", "Soup"),
            listOf(station("Soup", 2), station("deli", 1), station("Grill", 3, true), station("Bar", 1)).sorted().map { it.name })
        fun restaurant(name: String, position: Int) = Restaurant(name, name, position, null, null, HrefLink(""), emptyList())
        // a sorts before B at the same position, although 'B' comes before 'a' in character codes,
        // so names compare without case.
        assertEquals(listOf("a", "B", "c"), listOf(restaurant("c", 2), restaurant("B", 1), restaurant("a", 1)).sorted().map { it.name })
    }
}
