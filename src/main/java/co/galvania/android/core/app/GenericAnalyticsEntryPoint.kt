package co.galvania.android.core.app

/**
 * Where the user came from when opening a screen, as sent with its analytics.
 */
enum class GenericAnalyticsEntryPoint {
    CARD,
    OVERVIEW
}
