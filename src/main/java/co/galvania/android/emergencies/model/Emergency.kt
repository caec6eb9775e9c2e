/*
 * Domain form of an emergency, with a title, body content and publication time.
 */
package co.galvania.android.emergencies.model

import org.joda.time.DateTime

data class Emergency(
    val title: String,
    val content: String,
    val publishedAt: DateTime
)
