package co.novemberfive.android.serviceprovider.core.logging

import android.util.Log

interface LoggingService {
    fun log(message: String)
    fun log(source: Any, message: String)
    fun log(source: Any, throwable: Throwable)
}

/**
 * Writes to the Android log, tagged with the simple class name of the source.
 */
class AndroidLoggingService : LoggingService {
    override fun log(message: String) {
        Log.d("Spencer", message)
    }

    override fun log(source: Any, message: String) {
        Log.d(source.javaClass.simpleName, message)
    }

    override fun log(source: Any, throwable: Throwable) {
        Log.w(source.javaClass.simpleName, throwable.message, throwable)
    }
}
