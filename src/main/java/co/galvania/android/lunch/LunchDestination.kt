package co.galvania.android.lunch

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.utils.withFirstDayOfWeek
import co.galvania.android.lunch.lunchoverview.LunchOverviewActivity
import co.galvania.android.lunch.restaurantdetail.RestaurantDetailActivity
import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions
import com.appstrakt.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime

/**
 * LunchDestination class, this is where we will define all in-app navigations towards the
 * LunchModule
 *
 * @param lunchService we pre-inject the lunchService because on path resolution we need information
 * from the LunchService, more specifically we need the numberOfWeeks variable
 */
internal class LunchDestination(private val lunchService: LunchService) {

    /**
     * These are query parameter names in the route url and must match the callers' keys exactly,
     * including the differently styled KEY_SELECTED_DATE.
     */
    companion object {
        private const val KEY_RESTAURANT_NAME = "resto_name"
        private const val KEY_RESTAURANT_ID = "resto_id"
        private const val KEY_SELECTED_DATE = "KEY_SELECTED_DATE"
        private const val KEY_SITE_ID = "site_id"
    }

    /**
     * This url is also the path of the lunch menu item's search uri in LunchModule, so keep both
     * identical.
     */
    @Route(url = "module_lunchmenu/overview")
    fun onOpenLunchOverview(options: RouteOptions): Boolean {
        if (options.coreActivity != null) {
            options.coreActivity!!.startActivity(LunchOverviewActivity.IntentFactory.create(options.coreActivity!!))
            return true
        }
        return false
    }

    /**
     * We assume that the lunch_detail route contains:
     * 1. A siteId of the restaurant
     * 2. A restaurantId to open the detail for
     * 3. A restaurantName to display in the title
     * 4. Optionally, a date for which we want the detail to be opened for (defaults to today)
     *
     * We check the query parameters for these elements and if all required ones are present,
     * we'll launch the [RestaurantDetailActivity].
     *
     * Otherwise, we will not launch anything and return *false*
     */
    @Route(url = "module_lunchmenu/lunch_detail")
    fun onOpenLunchDetail(options: RouteOptions): Boolean {
        // The detail is limited to a window that starts at midnight of the day given by
        // withFirstDayOfWeek and spans numberOfWeeksFromConfig weeks. It ends at midnight one day
        // before the next window. For example, a start on day 1 with 2 weeks gives plusWeeks = day
        // 15 and an end at midnight of day 14.
        val today = DateTime.now()
        val startOfWeek = today.withFirstDayOfWeek().withTimeAtStartOfDay()
        val endOfWeek = startOfWeek
                .plusWeeks(lunchService.numberOfWeeksFromConfig)
                .minusDays(1)

        // This branch needs all four query keys, including the selected date. If only the date is
        // absent, the next branch opens the detail on the current moment instead.
        if (options.coreActivity != null &&
            options.queryParameters.containsKey(KEY_SITE_ID) &&
            options.queryParameters.containsKey(KEY_RESTAURANT_ID) &&
            options.queryParameters.containsKey(KEY_RESTAURANT_NAME) &&
            options.queryParameters.containsKey(KEY_SELECTED_DATE)) {

            // The date value must be JSON that the shared Gson instance can read as a DateTime.
            // Parse errors are logged with the parser and leave the route unhandled.
            val selectedDate = options.queryParameters[KEY_SELECTED_DATE]!!
                    .let {
                        val gsonParser = GsonParser.singleton
                        try {
                            when {
                                it != null -> gsonParser.gson.fromJson<DateTime>(
                                        it,
                                        object : TypeToken<DateTime>() {}.type)
                                else -> null
                            }
                        } catch (e: Exception) {
                            ServiceProvider.get(LoggingService::class.java).log(gsonParser, e)
                            null
                        }
                    } ?: return false

            options.coreActivity!!.startActivity(RestaurantDetailActivity.IntentFactory.create(
                    options.coreActivity!!,
                    options.queryParameters[KEY_RESTAURANT_ID]!!,
                    options.queryParameters[KEY_RESTAURANT_NAME]!!,
                    startOfWeek,
                    endOfWeek,
                    selectedDate,
                    options.queryParameters[KEY_SITE_ID]!!))
            return true
        }

        else if (options.coreActivity != null &&
                 options.queryParameters.containsKey(KEY_SITE_ID) &&
                 options.queryParameters.containsKey(KEY_RESTAURANT_ID) &&
                 options.queryParameters.containsKey(KEY_RESTAURANT_NAME)) {
            // The week window is the same as in the dated branch; only the selected date falls
            // back to now.
            options.coreActivity!!.startActivity(RestaurantDetailActivity.IntentFactory.create(
                    options.coreActivity!!,
                    options.queryParameters[KEY_RESTAURANT_ID]!!,
                    options.queryParameters[KEY_RESTAURANT_NAME]!!,
                    startOfWeek,
                    endOfWeek,
                    DateTime.now(),
                    options.queryParameters[KEY_SITE_ID]!!))
            return true
        }

        // Reached when no activity is attached or the site id, restaurant id or name is missing.
        return false
    }
}
