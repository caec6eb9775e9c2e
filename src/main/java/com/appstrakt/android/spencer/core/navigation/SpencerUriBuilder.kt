package com.appstrakt.android.spencer.core.navigation

import android.net.Uri

/**
 * Builds the app's in-app links, `scheme://path?key=value`. One shared instance: callers clear it
 * first.
 */
class SpencerUriBuilder(private val scheme: String) {

    private var path = ""
    private val parameters = LinkedHashMap<String, String>()

    fun clear(): SpencerUriBuilder = apply {
        path = ""
        parameters.clear()
    }

    fun setPath(path: String): SpencerUriBuilder = apply { this.path = path }

    /**
     * A null value leaves the parameter out.
     */
    fun setParam(key: String, value: String?): SpencerUriBuilder = apply {
        if (value != null) parameters[key] = value else parameters.remove(key)
    }

    fun build(): Uri = Uri.parse("$scheme://$path").buildUpon().apply {
        parameters.forEach { (key, value) -> appendQueryParameter(key, value) }
    }.build()
}
