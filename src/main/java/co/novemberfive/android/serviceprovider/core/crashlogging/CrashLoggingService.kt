package co.novemberfive.android.serviceprovider.core.crashlogging

import android.util.Log

interface CrashLoggingService {
    fun logException(throwable: Throwable)
}

/**
 * Reports non-fatal exceptions to the Android error log.
 */
class AndroidCrashLoggingService : CrashLoggingService {
    override fun logException(throwable: Throwable) {
        Log.e("Crash", throwable.message, throwable)
    }
}
