/*
 * Turns news bookmark events and the bookmarks screen view into log lines.
 */
package co.galvania.android.core.analytic

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService

/**
 * The news analytics events, written to the app's log.
 */
class SpencerNewsAnalytics {

    /**
     * Looked up in ServiceProvider on each event, so a LoggingService must be registered before
     * the first one.
     */
    private val log: LoggingService
        get() = ServiceProvider.get(LoggingService::class.java)

    fun trackScreenBookmarks() = log.log(this, "Screen view screen_module_bookmarks (module company_news)")

    fun trackBookmark(isBookmarked: Boolean, link: String?, name: String?) =
        log.log(this, "${if (isBookmarked) "Bookmark" else "Unbookmark"} \"$name\" ($link)")
}
