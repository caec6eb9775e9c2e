package com.appstrakt.android.spencer.core.user.data

import co.galvania.android.core.sites.model.Site

/** A Spencer user as the backend gives it; [language] is a BCP 47 tag. */
data class SpencerUser(
        val uuid: String,
        val first_name: String?,
        val last_name: String?,
        val email: String?,
        val job_title: String?,
        val language: String?,
        val currentSite: Site?,
        val defaultsite: Site?
)
