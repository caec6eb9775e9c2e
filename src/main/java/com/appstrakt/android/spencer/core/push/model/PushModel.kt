package com.appstrakt.android.spencer.core.push.model

/**
 * A received push message.
 */
class PushModel
