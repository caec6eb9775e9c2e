package co.novemberfive.android.serviceprovider.core

import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of the app-wide services (logging, crash logging). The Application registers them at start.
 */
object ServiceProvider {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    @JvmStatic
    fun <T : Any> get(type: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return services[type] as? T ?: throw IllegalStateException("No ${type.simpleName} registered")
    }
}
