/*
 * Maps the illness module's route URLs to screens rendered by React Native. The routing framework
 * calls each @Route method with RouteOptions, and the method starts a SpencerReactNativeActivity
 * for the matching React Native route name under the module key "module_illness". Initial
 * properties come from SpencerRNNavigation, built from the module's string resources. Every
 * handler except the overview also copies the "id" query parameter into those properties under the
 * name "illnessPeriodId". Those handlers return false only when no core activity is available; the
 * overview handler returns true in every case.
 */
package co.galvania.android.illness

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions

class IllnessDestinations(
    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel>? = null
) {

    /**
     * Each public constant is a URL that other code routes to. Its private _RN twin, paired by
     * name, is the route name handed to React Native.
     */
    companion object {

        const val DESTINATION_OVERVIEW = "module_illness/overview"
        private const val DESTINATION_OVERVIEW_RN = "module_illness_overview"

        const val DESTINATION_CALENDAR = "module_illness/calendar"
        private const val DESTINATION_CALENDAR_RN = "module_illness_calendar"

        const val DESTINATION_CONTACT_RESPONSIBLE = "module_illness/contact_responsible"
        private const val DESTINATION_CONTACT_RESPONSIBLE_RN = "module_illness_contact_responsible"

        const val DESTINATION_ILLNESS_DETAILS = "module_illness/detail"
        private const val DESTINATION_ILLNESS_DETAILS_RN = "module_illness_detail"

        const val DESTINATION_SUBMIT_ADDITIONAL_DETAILS = "module_illness/submit_additional_details"
        private const val DESTINATION_SUBMIT_ADDITIONAL_DETAILS_RN = "module_illness_additional_details"

        const val DESTINATION_SUBMIT_CERTIFICATE = "module_illness/submit_certificate"
        private const val DESTINATION_SUBMIT_CERTIFICATE_RN = "module_illness_submit_certificate"

        /**
         * The incoming parameter name is swapped for the React Native one. For example,
         * module_illness/detail?id=42 ends up as the initial property illnessPeriodId with the
         * value 42.
         */
        const val PARAM_ILLNESS_PERIOD_ID = "id"
        const val PARAM_ILLNESS_PERIOD_ID_RN = "illnessPeriodId"
    }

    /**
     * Opens the overview with only the shared initial properties and ignores any query parameters.
     * It returns true even when there is no core activity, so the route is reported as handled
     * although nothing was started.
     */
    @Route(url = DESTINATION_OVERVIEW)
    @Suppress("unused") // used by Spencer Routing to open Activity
    fun openIllnessOverview(options: RouteOptions): Boolean {
        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.create(
                    context = coreActivity,
                    route = DESTINATION_OVERVIEW_RN,
                    routerModuleKey = "module_illness",
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleKey = "module_illness",
                        context = coreActivity,
                        stringConstants = R.string::class.java.fields,
                        false
                    )
                )
            )
        }
        return true
    }

    /**
     * Opens the detail screen for one illness period. toMutableMap copies the properties returned
     * by getInitialProperties into a new map, so the id is added to the copy without altering the
     * returned map.
     */
    @Route(url = DESTINATION_ILLNESS_DETAILS)
    @Suppress("unused") // used by Spencer Routing to open Activity
    fun illnessDetails(options: RouteOptions): Boolean {
        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.create(
                    context = coreActivity,
                    route = DESTINATION_ILLNESS_DETAILS_RN,
                    routerModuleKey = "module_illness",
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleKey = "module_illness",
                        context = coreActivity,
                        stringConstants = R.string::class.java.fields,
                        false
                    ).toMutableMap().apply {
                        // When the URL has no id, the property is left out entirely, so the React
                        // Native screen gets no illnessPeriodId key rather than an empty value.
                        options.queryParameters[PARAM_ILLNESS_PERIOD_ID]?.let { illnessPeriodId ->
                            put(PARAM_ILLNESS_PERIOD_ID_RN, illnessPeriodId)
                        }
                    }
                )
            )
            // This return exits the whole function from inside let, so the false below is reached
            // only when coreActivity is null.
            return true
        }
        return false
    }

    /**
     * Follows the same flow as illnessDetails but targets the contact-responsible screen,
     * forwarding the illness period id when one is present.
     */
    @Route(url = DESTINATION_CONTACT_RESPONSIBLE)
    @Suppress("unused") // used by Spencer Routing to open Activity
    fun contactResponsible(options: RouteOptions): Boolean {
        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.create(
                    context = coreActivity,
                    route = DESTINATION_CONTACT_RESPONSIBLE_RN,
                    routerModuleKey = "module_illness",
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleKey = "module_illness",
                        context = coreActivity,
                        stringConstants = R.string::class.java.fields,
                        false
                    ).toMutableMap().apply {
                        options.queryParameters[PARAM_ILLNESS_PERIOD_ID]?.let { illnessPeriodId ->
                            put(PARAM_ILLNESS_PERIOD_ID_RN, illnessPeriodId)
                        }
                    }
                )
            )
            return true
        }
        return false
    }

    /**
     * Opens the screen for submitting additional details. Its React Native route name is
     * module_illness_additional_details, which lacks the "submit" segment that appears in the URL.
     */
    @Route(url = DESTINATION_SUBMIT_ADDITIONAL_DETAILS)
    @Suppress("unused") // used by Spencer Routing to open Activity
    fun submitAdditionalDetails(options: RouteOptions): Boolean {
        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.create(
                    context = coreActivity,
                    route = DESTINATION_SUBMIT_ADDITIONAL_DETAILS_RN,
                    routerModuleKey = "module_illness",
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleKey = "module_illness",
                        context = coreActivity,
                        stringConstants = R.string::class.java.fields,
                        false
                    ).toMutableMap().apply {
                        options.queryParameters[PARAM_ILLNESS_PERIOD_ID]?.let { illnessPeriodId ->
                            put(PARAM_ILLNESS_PERIOD_ID_RN, illnessPeriodId)
                        }
                    }
                )
            )
            return true
        }
        return false
    }

    /**
     * Opens certificate submission for the illness period named in the URL, forwarding the id the
     * same way as the other handlers.
     */
    @Route(url = DESTINATION_SUBMIT_CERTIFICATE)
    @Suppress("unused") // used by Spencer Routing to open Activity
    fun submitCertificate(options: RouteOptions): Boolean {
        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.create(
                    context = coreActivity,
                    route = DESTINATION_SUBMIT_CERTIFICATE_RN,
                    routerModuleKey = "module_illness",
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleKey = "module_illness",
                        context = coreActivity,
                        stringConstants = R.string::class.java.fields,
                        false
                    ).toMutableMap().apply {
                        options.queryParameters[PARAM_ILLNESS_PERIOD_ID]?.let { illnessPeriodId ->
                            put(PARAM_ILLNESS_PERIOD_ID_RN, illnessPeriodId)
                        }
                    }
                )
            )
            return true
        }
        return false
    }

    /**
     * Opens the calendar, passing the same getInitialProperties arguments by position instead of
     * by name. It still forwards an id whenever the URL carries one.
     */
    @Route(url = DESTINATION_CALENDAR)
    @Suppress("unused") // used by Spencer Routing to open Activity
    fun calendar(options: RouteOptions): Boolean {
        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.create(
                    context = coreActivity,
                    route = DESTINATION_CALENDAR_RN,
                    routerModuleKey = "module_illness",
                    initialProperties = SpencerRNNavigation.getInitialProperties("module_illness", coreActivity, R.string::class.java.fields, false)
                        .toMutableMap().apply {
                            options.queryParameters[PARAM_ILLNESS_PERIOD_ID]?.let { illnessPeriodId ->
                                put(PARAM_ILLNESS_PERIOD_ID_RN, illnessPeriodId)
                            }
                        }
                )
            )
            return true
        }
        return false
    }
}
