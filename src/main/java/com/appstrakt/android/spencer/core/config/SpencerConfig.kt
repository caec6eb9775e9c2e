package com.appstrakt.android.spencer.core.config

import android.content.Context
import co.novemberfive.android.spencer.core.R

/** The app's build configuration; the environment comes from the string resource spencer_environment. */
class SpencerConfig {

    enum class Environment(val asString: String) { DEVELOPMENT("development"), STAGING("staging"), PRODUCTION("production") }

    companion object {
        @JvmStatic
        fun parseEnvironment(context: Context): Environment =
                Environment.values().first { it.asString == context.getString(R.string.spencer_environment) }
    }
}
