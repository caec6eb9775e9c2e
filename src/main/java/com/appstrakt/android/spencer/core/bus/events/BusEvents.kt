package com.appstrakt.android.spencer.core.bus.events

/** The session ended: a refresh failed or the backend refused the token. */
class SessionExpiredEvent

/** The backend answered 410: this app version is no longer served. */
class VersionOutdatedEvent
