/*
 * Routes two URLs of module_shift_v3 to React Native screens; as a Kotlin object it exists as a
 * single instance. The route and parameter constants are public, so code outside can build these
 * URLs, while the React Native screen names stay private. The detail handler copies the shared
 * properties into a mutable map and adds the id query value under shiftDayId. Both handlers return
 * false only when there is no core activity. The overview omits useV3Navigation, which leaves the
 * default of getInitialProperties, whereas the detail passes false.
 */
package co.galvania.android.shiftnext

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions

private const val MODULE_NAME = "module_shift_v3"

object ShiftNextDestination {

    const val SCREEN_ROUTE_OVERVIEW = "module_shift_v3/overview"
    private const val SCREEN_RN_ROUTE_OVERVIEW = "module_shift_v3_overview"
    const val SCREEN_ROUTE_DETAIL = "module_shift_v3/detail"
    private const val SCREEN_RN_ROUTE_DETAIL = "module_shift_v3_detail"
    /**
     * A query parameter id=42 on the detail route reaches the screen as shiftDayId=42.
     */
    const val SCREEN_PARAM_SHIFT_ID = "id"
    const val SCREEN_RN_PARAM_SHIFT_ID = "shiftDayId"

    @Route(url = SCREEN_ROUTE_OVERVIEW)
    fun openShiftNextOverview(options: RouteOptions): Boolean {
        var intentStarted = false

        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    from = coreActivity,
                    screenName = SCREEN_RN_ROUTE_OVERVIEW,
                    moduleName = MODULE_NAME,
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleName = MODULE_NAME,
                        context = coreActivity,
                        constantStringFields = R.string::class.java.fields
                    )
                )
            )
            intentStarted = true
        } ?: run {
            intentStarted = false
        }

        return intentStarted
    }

    @Route(url = SCREEN_ROUTE_DETAIL)
    fun openShiftNextDetail(options: RouteOptions): Boolean {
        var intentStarted = false

        options.coreActivity?.let { coreActivity ->
            val initialProperties: MutableMap<String, Any> =
                SpencerRNNavigation.getInitialProperties(
                    moduleName = MODULE_NAME,
                    context = coreActivity,
                    constantStringFields = R.string::class.java.fields,
                    useV3Navigation = false
                ).toMutableMap()

            // Without an id the detail screen still opens, just without shiftDayId, and the method
            // returns true.
            val id: String? = options.queryParameters[SCREEN_PARAM_SHIFT_ID]
            // Set after copying the shared properties, so the id overwrites any shiftDayId they
            // already contain.
            if (id != null) {
                initialProperties[SCREEN_RN_PARAM_SHIFT_ID] = id
            }
            coreActivity.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    from = coreActivity,
                    screenName = SCREEN_RN_ROUTE_DETAIL,
                    moduleName = MODULE_NAME,
                    initialProperties = initialProperties
                )
            )
            intentStarted = true

        } ?: run {
            // Only reached with a null coreActivity, since the let lambda itself yields Unit.
            intentStarted = false
        }

        return intentStarted
    }
}
