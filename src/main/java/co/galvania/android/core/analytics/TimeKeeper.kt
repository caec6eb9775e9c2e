package co.galvania.android.core.analytics

import android.os.SystemClock

/**
 * Named timers for analytics: how long since a screen started.
 */
class TimeKeeper {

    private val timers = mutableMapOf<String, Long>()

    fun addTimer(name: String) {
        timers[name] = SystemClock.elapsedRealtime()
    }
}
