/*
 * Opens three React Native screens of module_taskassistant from route URLs, starting each from
 * options.coreActivity and returning true once started. The detail and category handlers require a
 * query key, task_id or task_type, and return false without it; the type overview needs none. Both
 * of these handlers seed a HashMap with the query value and then putAll the shared properties, so
 * a shared key with the same name replaces the query value rather than the other way round. All
 * three pass useV3Navigation = false.
 */
package co.galvania.android.rn.taskassistant

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions

private const val MODULE_NAME = "module_taskassistant"

class TaskAssistantDestination {

    companion object {
        private const val SCREEN_ROUTE_DETAIL = "module_taskassistant/detail"
        private const val SCREEN_RN_ROUTE_DETAIL = "module_taskassistant_detail"
        /**
         * Serves as both the query key and the React Native property key, so task_id passes
         * through unrenamed, unlike task_type, which becomes taskType.
         */
        private const val SCREEN_RN_PARAM_TASK_ID = "task_id"

        private const val SCREEN_ROUTE_TYPE_OVERVIEW = "module_taskassistant/type_overview"
        private const val SCREEN_RN_ROUTE_TYPE_OVERVIEW = "module_taskassistant_type_overview"

        private const val SCREEN_ROUTE_CATEGORY_OVERVIEW = "module_taskassistant/category_overview"
        private const val SCREEN_RN_ROUTE_CATEGORY_OVERVIEW = "module_taskassistant_category_overview"
        private const val SCREEN_PARAM_TASK_TYPE = "task_type"
        private const val SCREEN_RN_PARAM_TASK_TYPE = "taskType"
    }

    @Route(url = SCREEN_ROUTE_DETAIL)
    fun openTaskAssistantDetail(options: RouteOptions): Boolean {
        var intentStarted = false

        options.coreActivity?.let { coreActivity ->
            if (options.queryParameters.containsKey(SCREEN_RN_PARAM_TASK_ID)) {
                val initialProperties: HashMap<String, Any> = hashMapOf(
                    SCREEN_RN_PARAM_TASK_ID to options.queryParameters[SCREEN_RN_PARAM_TASK_ID]!!
                )

                // Runs after the query value is stored, so if the shared properties held task_id
                // too, that shared value is what the screen receives.
                initialProperties.putAll(
                    SpencerRNNavigation.getInitialProperties(
                        moduleName = MODULE_NAME,
                        context = coreActivity,
                        constantStringFields = R.string::class.java.fields,
                        useV3Navigation = false
                    )
                )
                coreActivity.startActivity(
                    SpencerReactNativeActivity.IntentFactory.create(
                        from = coreActivity,
                        screenName = SCREEN_RN_ROUTE_DETAIL,
                        moduleName = MODULE_NAME,
                        initialProperties = initialProperties
                    )
                )
                intentStarted = true

            } else {
                // With task_id missing, nothing is started and false is returned even though a
                // core activity exists.
                intentStarted = false
            }
        } ?: run {
            intentStarted = false
        }

        return intentStarted
    }

    @Route(url = SCREEN_ROUTE_TYPE_OVERVIEW)
    fun openTaskAssistantTypeOverview(options: RouteOptions): Boolean {
        var intentStarted = false

        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    from = coreActivity,
                    screenName = SCREEN_RN_ROUTE_TYPE_OVERVIEW,
                    moduleName = MODULE_NAME,
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleName = MODULE_NAME,
                        context = coreActivity,
                        constantStringFields = R.string::class.java.fields,
                        useV3Navigation = false
                    )
                )
            )
            intentStarted = true
        } ?: run {
            // Runs only when coreActivity is null, since the let lambda yields Unit.
            intentStarted = false
        }

        return intentStarted
    }

    @Route(url = SCREEN_ROUTE_CATEGORY_OVERVIEW)
    fun openTaskAssistantCategoryOverview(options: RouteOptions): Boolean {
        var intentStarted = false

        options.coreActivity?.let { coreActivity ->
            if (options.queryParameters.containsKey(SCREEN_PARAM_TASK_TYPE)) {
                // The value read under task_type is stored under taskType, the name the React
                // Native screen receives.
                val initialProperties: HashMap<String, Any> = hashMapOf(
                    SCREEN_RN_PARAM_TASK_TYPE to options.queryParameters[SCREEN_PARAM_TASK_TYPE]!!
                )

                // Same ordering as in the detail handler: if the shared properties contain
                // taskType, their value overwrites the one taken from the query.
                initialProperties.putAll(
                    SpencerRNNavigation.getInitialProperties(
                        moduleName = MODULE_NAME,
                        context = coreActivity,
                        constantStringFields = R.string::class.java.fields,
                        useV3Navigation = false
                    )
                )
                coreActivity.startActivity(
                    SpencerReactNativeActivity.IntentFactory.create(
                        from = coreActivity,
                        screenName = SCREEN_RN_ROUTE_CATEGORY_OVERVIEW,
                        moduleName = MODULE_NAME,
                        initialProperties = initialProperties
                    )
                )
                intentStarted = true

            } else {
                // A missing task_type also yields false without starting anything.
                intentStarted = false
            }
        } ?: run {
            intentStarted = false
        }

        return intentStarted
    }
}
