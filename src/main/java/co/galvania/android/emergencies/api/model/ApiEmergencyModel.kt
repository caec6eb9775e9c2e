/*
 * Carries an emergency's title, content and publication time as the API delivers it.
 */
package co.galvania.android.emergencies.api.model

import org.joda.time.DateTime

data class ApiEmergencyModel(
    val title: String,
    val content: String,
    val published_at: DateTime,
)
