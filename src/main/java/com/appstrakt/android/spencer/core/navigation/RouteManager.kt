/*
 * A link resolves only when its host plus trimmed path equals some @Route url exactly.
 */
package com.appstrakt.android.spencer.core.navigation

import android.net.Uri
import co.galvania.android.core.app.CoreActivity
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions
import java.lang.reflect.Method

/**
 * Hands a link `scheme://module_x/screen?key=value` to the [Route] handler of "module_x/screen".
 * The destinations are collected on first use, once every module is loaded.
 */
class RouteManager(destinations: () -> List<Any>) {

    private val routes: Map<String, Pair<Any, Method>> by lazy {
        destinations().flatMap { destination ->
            destination.javaClass.methods.mapNotNull { method ->
                method.getAnnotation(Route::class.java)?.let { it.url to (destination to method) }
            }
        }.toMap()
    }

    fun navigate(activity: CoreActivity?, uri: Uri): Boolean {
        val route = (uri.host.orEmpty() + "/" + uri.path.orEmpty().trim('/')).trim('/')
        val handler = routes[route]
        if (handler == null) {
            ServiceProvider.get(LoggingService::class.java).log(this, "No destination for $uri")
            return false
        }
        // A parameter without a value maps to ""; a repeated key keeps its first value.
        val parameters = uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }
        // A handler with another signature or a non-Boolean result throws here.
        return handler.second.invoke(handler.first, RouteOptions(activity, parameters)) as Boolean
    }
}
