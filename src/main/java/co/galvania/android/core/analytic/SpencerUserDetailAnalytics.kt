package co.galvania.android.core.analytic

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService

/**
 * Analytics of the colleague detail screen.
 */
object SpencerUserDetailAnalytics {

    /**
     * Where the detail was opened from; [value] is the constant's name in lower case.
     */
    enum class ScreenUserDetailEntryPoint(val value: String) {
        OVERVIEW("overview"), ORG_CHART("org_chart"), SEARCH("search")
    }

    fun trackScreenUserDetail(entryPoint: ScreenUserDetailEntryPoint) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Screen view user_detail (entry point ${entryPoint.value})")
    }
}
