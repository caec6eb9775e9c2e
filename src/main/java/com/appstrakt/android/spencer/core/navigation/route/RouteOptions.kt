/*
 * A route handler's input: the calling activity, possibly null, and the link's query values.
 */
package com.appstrakt.android.spencer.core.navigation.route

import co.galvania.android.core.app.CoreActivity

class RouteOptions(val coreActivity: CoreActivity?, val queryParameters: Map<String, String>)
