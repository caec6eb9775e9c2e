/*
 * Handles the emergency detail route. openEmergency takes the route's options and builds an
 * EmergencyDetailActivity Intent from the "id" query parameter. It then starts that Intent from
 * the CoreActivity in the options, returning true only when it started the screen.
 */
package co.galvania.android.emergencies

import android.content.Context

import co.galvania.android.core.app.CoreActivity

import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions

/**
 * Deeplink for [EmergencyDetailActivity]
 */
class EmergencyDestination(val context: Context) {

    @Route(url = EmergencyConstants.DESTINATION_EMERGENCY_DETAIL)
    fun openEmergency(options: RouteOptions): Boolean {
        val activity: CoreActivity? = options.coreActivity
        // Without an id or a CoreActivity, nothing starts and false is returned.
        if (options.queryParameters.containsKey("id") && activity != null) {
            val id = options.queryParameters["id"]!!
            val intent = EmergencyDetailActivity.create(activity, id)
            // The optional "details" query value is passed on under the same extra key.
            if (options.queryParameters.containsKey("details")) {
                intent.putExtra("details", options.queryParameters["details"])
            }
            intent.putExtra("module_analytics_name", EmergencyConstants.ANALYTICS_NAME)
            activity.startActivity(intent)
            return true
        }
        return false
    }

}
