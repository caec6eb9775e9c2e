/*
 * Launches two React Native screens of module_shift from their route URLs, each with the shared
 * initial properties built from this module's R.string fields; no query parameters are read. The
 * overview is started with startActivity. The swap request screen is started with
 * startActivityForResult and isPresented = true, so its result comes back to the core activity
 * under request code 999. Neither call passes useV3Navigation, so getInitialProperties uses its
 * default for it.
 */
package co.galvania.android.rn.shift

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import co.galvania.android.shiftrn.R

import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions

private const val MODULE_NAME = "module_shift"

class ShiftDestination {

    companion object {
        private const val SCREEN_ROUTE_OVERVIEW = "module_shift/overview"
        private const val SCREEN_RN_ROUTE_OVERVIEW = "module_shift_overview"

        private const val SCREEN_ROUTE_SWAP_REQUEST_OVERVIEW = "module_shift_swap_request/overview"
        private const val SCREEN_RN_ROUTE_SWAP_REQUEST_OVERVIEW = "module_shift_swap_request"
        /**
         * The core activity must compare requestCode against this value in onActivityResult to
         * pick out the swap request result.
         */
        private const val SWAP_REQUEST_OVERVIEW_REQUEST_CODE = 999
    }

    @Route(url = SCREEN_ROUTE_OVERVIEW)
    fun openShiftOverview(options: RouteOptions): Boolean {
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

    @Route(url = SCREEN_ROUTE_SWAP_REQUEST_OVERVIEW)
    fun openShiftSwapRequest(options: RouteOptions): Boolean {
        var intentStarted = false

        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivityForResult(
                SpencerReactNativeActivity.IntentFactory.create(
                    from = coreActivity,
                    screenName = SCREEN_RN_ROUTE_SWAP_REQUEST_OVERVIEW,
                    moduleName = MODULE_NAME,
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleName = MODULE_NAME,
                        context = coreActivity,
                        constantStringFields = R.string::class.java.fields
                    ),
                    isPresented = true
                ),
                SWAP_REQUEST_OVERVIEW_REQUEST_CODE
            )
            intentStarted = true
        } ?: run {
            intentStarted = false
        }

        return intentStarted
    }
}
