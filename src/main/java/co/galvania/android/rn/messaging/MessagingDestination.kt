/*
 * Turns three messaging route URLs into launches of SpencerReactNativeActivity, each naming a
 * React Native screen of module_messaging and passing a map of initial properties. Every handler
 * first takes options.coreActivity and returns false when it is null; otherwise it starts the
 * activity from it and returns true. The gallery handler also returns false unless both of its
 * query parameters are present. Query values are copied into properties under the camelCase keys
 * the React Native side reads, so channel-sid becomes channelSid. The constructor context feeds
 * the shared properties in the detail fallback and in the gallery, while the overview passes the
 * core activity instead.
 */
package co.galvania.android.rn.messaging

import android.content.Context

import co.galvania.android.core.extensions.toCamelCase
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions
import com.appstrakt.android.spencer.core.utils.GsonParser

/**
 * Top-level and private, so it is visible only in this file; here it is both the intent's module
 * name and the module name given to getInitialProperties.
 */
private const val MODULE_NAME = "module_messaging"

class MessagingDestination(private val context: Context) {

    companion object {
        private const val SCREEN_ROUTE_OVERVIEW = "module_messaging/overview"
        private const val SCREEN_RN_ROUTE_OVERVIEW = "module_messaging_overview"

        private const val SCREEN_ROUTE_DETAIL = "module_messaging/detail"
        private const val SCREEN_RN_ROUTE_DETAIL = "module_messaging_detail"
        private const val SCREEN_PARAM_CHANNEL_SID = "channel-sid"
        /**
         * Read from the route query under this same name and forwarded under it too, as is
         * currentUserServiceUuid.
         */
        private const val SCREEN_RN_PARAM_USER = "user"
        private const val SCREEN_RN_PARAM_CURRENT_USER_SERVICE_UUID = "currentUserServiceUuid"
        private const val SCREEN_RN_PARAM_CHANNEL_SID = "channelSid"

        private const val SCREEN_ROUTE_IMAGE_GALLERY = "module_messaging/image_gallery"
        private const val SCREEN_RN_ROUTE_IMAGE_GALLERY = "module_messaging_image_gallery"
        private const val SCREEN_PARAM_SERVICE_SID = "service-sid"
        private const val SCREEN_RN_PARAM_SERVICE_SID = "serviceSid"
    }

    @Route(url = SCREEN_ROUTE_OVERVIEW)
    fun openMessagingOverview(options: RouteOptions): Boolean {
        var intentStarted: Boolean
        val coreActivity = options.coreActivity

        intentStarted = if (coreActivity != null) {
            coreActivity.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    from = coreActivity,
                    screenName = SCREEN_RN_ROUTE_OVERVIEW,
                    moduleName = MODULE_NAME,
                    initialProperties = SpencerRNNavigation.getInitialProperties(
                        moduleName = MODULE_NAME,
                        context = coreActivity,
                        constantStringFields = R.string::class.java.fields,
                        useV3Navigation = false
                    )
                )
            )
            true
        } else false

        return intentStarted
    }

    @Route(url = SCREEN_ROUTE_DETAIL)
    fun openMessagingDetail(options: RouteOptions): Boolean {
        var intentStarted: Boolean
        val coreActivity = options.coreActivity

        intentStarted = if (coreActivity != null) {
            val channelSidParameter = options.queryParameters[SCREEN_PARAM_CHANNEL_SID]
            val userParameter = options.queryParameters[SCREEN_RN_PARAM_USER]
            val currentUserServiceUuidParameter =
                options.queryParameters[SCREEN_RN_PARAM_CURRENT_USER_SERVICE_UUID]

            val initialProperties: Map<String, Any> =
                when {
                    // A non-blank channel-sid wins over the user parameters: with channel-sid=abc
                    // and a user also present, the properties are just {channelSid=abc}. This
                    // branch and the next pass no shared properties, unlike the fallback.
                    !channelSidParameter.isNullOrBlank() -> {
                        mapOf(
                            SCREEN_RN_PARAM_CHANNEL_SID to channelSidParameter
                        )
                    }
                    !userParameter.isNullOrBlank() && !currentUserServiceUuidParameter.isNullOrBlank() -> {
                        // userParameter is JSON text parsed by Gson into a map, and its keys go
                        // through toCamelCase before the screen sees them, while the service uuid
                        // is passed unchanged.
                        val nullableUserMap =
                            GsonParser.singleton.parseFromJsonString<Map<String, Any>?>(userParameter)
                        if (nullableUserMap != null) {
                            mapOf(
                                SCREEN_RN_PARAM_USER to nullableUserMap.toCamelCase(true),
                                SCREEN_RN_PARAM_CURRENT_USER_SERVICE_UUID to currentUserServiceUuidParameter
                            )
                        } else {
                            // If the JSON parses to null the screen still opens, with no
                            // properties at all, and the method returns true.
                            emptyMap()
                        }
                    }
                    else -> {
                        // Reached when channel-sid is blank or missing and the user pair is
                        // incomplete, for example when only user is given; the screen then gets
                        // only the shared properties, built from the constructor context.
                        SpencerRNNavigation.getInitialProperties(
                            moduleName = MODULE_NAME,
                            context = context,
                            constantStringFields = R.string::class.java.fields,
                            useV3Navigation = false
                        )
                    }
                }

            coreActivity.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    from = coreActivity,
                    screenName = SCREEN_RN_ROUTE_DETAIL,
                    moduleName = MODULE_NAME,
                    initialProperties = initialProperties
                )
            )
            true
        } else false

        return intentStarted
    }

    @Route(url = SCREEN_ROUTE_IMAGE_GALLERY)
    fun openImageGallery(options: RouteOptions): Boolean {
        var intentStarted: Boolean
        val coreActivity = options.coreActivity

        intentStarted = if (coreActivity != null) {
            val channelSidParameter = options.queryParameters[SCREEN_PARAM_CHANNEL_SID]
            val serviceSidParameter = options.queryParameters[SCREEN_PARAM_SERVICE_SID]
            // Only null is rejected here, so an empty channel-sid or service-sid still opens the
            // gallery, unlike the blank checks in the detail handler.
            if (channelSidParameter != null && serviceSidParameter != null) {
                val initialProperties: Map<String, Any> =
                    SpencerRNNavigation.getInitialProperties(
                        moduleName = MODULE_NAME,
                        context = context,
                        constantStringFields = R.string::class.java.fields,
                        useV3Navigation = false
                    ).toMutableMap().also {
                        // These are written after the shared properties, so they replace any
                        // shared key of the same name.
                        it[SCREEN_RN_PARAM_CHANNEL_SID] = channelSidParameter
                        it[SCREEN_RN_PARAM_SERVICE_SID] = serviceSidParameter
                    }

                // This is the only launch in the file that passes isPresented = true.
                coreActivity.startActivity(
                    SpencerReactNativeActivity.IntentFactory.create(
                        from = coreActivity,
                        screenName = SCREEN_RN_ROUTE_IMAGE_GALLERY,
                        moduleName = MODULE_NAME,
                        initialProperties = initialProperties,
                        isPresented = true
                    )
                )
                true
            } else false
        } else false

        return intentStarted
    }
}
