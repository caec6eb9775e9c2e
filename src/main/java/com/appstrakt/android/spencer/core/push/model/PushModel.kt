package com.appstrakt.android.spencer.core.push.model

/**
 * A received push message: its category and payload.
 */
class PushModel(val category: String, val data: Map<String, String>)
