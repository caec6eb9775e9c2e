package com.appstrakt.android.spencer.core.data.sync

import co.galvania.android.core.module.AbstractModule

/**
 * The outcome of one module's sync, under the name the module gives it.
 */
class ModuleSyncResult(val module: AbstractModule, val name: String, val success: Boolean)
