/*
 * Holds the emergency module's names, analytics name and API request keys, plus the detail route,
 * which evaluates to "module_emergency/detail".
 */
package co.galvania.android.emergencies

object EmergencyConstants {
    const val MODULE_NAME = "module_emergency"
    const val ANALYTICS_NAME = "emergencies"
    const val API_REQUEST_GET_USER_EMERGENCIES = "get_user_emergencies"
    const val API_REQUEST_GET_EMERGENCY_DETAIL = "get_emergency_detail"
    const val DESTINATION_EMERGENCY_DETAIL = "${MODULE_NAME}/detail"
}
