package com.appstrakt.android.spencer.core.language

import android.app.Activity
import android.content.res.Configuration
import com.appstrakt.android.spencer.core.user.UserProvider
import java.util.Locale

/** The user's language (from the signed-in user, else the device's) and forcing it on a screen. */
class LocaleManager(private val userProvider: UserProvider) {

    fun fetchPreferredLocale(): Locale =
            userProvider.user?.language?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()

    /** Makes [locale] the default and returns the activity's configuration with it, for updateConfiguration. */
    fun forceLocale(activity: Activity, locale: Locale): Configuration {
        Locale.setDefault(locale)
        return Configuration(activity.resources.configuration).apply { setLocale(locale) }
    }
}
