package co.galvania.android.linklibrary

import android.content.Context
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions
import com.appstrakt.android.spencer.linklibrary.R

/**
 * Destination for the links library module.
 * Used to launch the links library overview and the link detail page.
 */
class LinksDestination(private val context: Context) {

    /**
     * Each slash-form route url pairs with an underscore-form screen name passed to
     * SpencerReactNativeActivity, so rename both together.
     */
    companion object {
        const val SPENCER_MODULE_NAME = "module_linklibrary"

        const val ROUTE_LINK_LIBRARY_OVERVIEW = "module_linklibrary/overview"
        private const val ROUTE_LINK_LIBRARY_OVERVIEW_RN = "module_linklibrary_overview"

        const val ROUTE_LINK_LIBRARY_DETAIL = "module_linklibrary/detail"
        const val PARAM_LINK_ID = "id"

        private const val ROUTE_LINK_LIBRARY_DETAIL_RN = "module_linklibrary_detail"
        /**
         * The link id arrives under PARAM_LINK_ID in the route query and is handed to the React
         * Native screen under this different key.
         */
        const val PARAM_LINK_ID_RN = "linkId"
    }

    @Route(url = ROUTE_LINK_LIBRARY_OVERVIEW)
    fun openLinksOverview(options: RouteOptions) : Boolean {
        options.coreActivity?.run {
            val initialProps = SpencerRNNavigation.getInitialProperties(
                    SPENCER_MODULE_NAME, this, R.string::class.java.fields, false
            )
            startActivity(SpencerReactNativeActivity.IntentFactory.create(this, ROUTE_LINK_LIBRARY_OVERVIEW_RN, SPENCER_MODULE_NAME, initialProps))
        }
        return true
    }

    /**
     * Route to the link detail page with a provided link-id.
     * @param options: The RouteOptions containing a query parameter with a parameter id of *PARAM_LINK_ID*.
     * @return true if successful, false otherwise
     */
    @Route(url = ROUTE_LINK_LIBRARY_DETAIL)
    fun openLinkDetail(options: RouteOptions) : Boolean {
        val activity = options.coreActivity
        val id = options.queryParameters[PARAM_LINK_ID]

        if (activity != null && id != null){
            // toMutableMap copies the properties so the link id can be added. Without an activity
            // or an id nothing is launched and false is returned.
            val initialProps = SpencerRNNavigation.getInitialProperties(
                    SPENCER_MODULE_NAME,  activity, R.string::class.java.fields, false
            ).toMutableMap()
            initialProps[PARAM_LINK_ID_RN] = id

            activity.startActivity(SpencerReactNativeActivity.IntentFactory.create(activity, ROUTE_LINK_LIBRARY_DETAIL_RN, SPENCER_MODULE_NAME, initialProps))
            return true
        }
        return false
    }


}
