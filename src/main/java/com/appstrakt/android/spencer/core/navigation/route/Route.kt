package com.appstrakt.android.spencer.core.navigation.route

/**
 * Marks a destination method `fun x(options: RouteOptions): Boolean` as the handler of [url].
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Route(val url: String)
