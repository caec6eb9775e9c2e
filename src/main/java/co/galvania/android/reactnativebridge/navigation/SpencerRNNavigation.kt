package co.galvania.android.reactnativebridge.navigation

import android.content.Context
import co.galvania.android.core.app.CoreActivity
import java.lang.reflect.Field

/**
 * The initial properties every RN screen of a module gets: each string of the module's R.string
 * whose name starts with the module's name, translated, and whether JS uses its v3 navigation.
 */
object SpencerRNNavigation {

    const val KEY_USE_V3_NAVIGATION = "useV3Navigation"

    /** The names the illness and link library routes use. */
    fun getInitialProperties(moduleKey: String, context: CoreActivity, stringConstants: Array<Field>, useV3Navigation: Boolean): Map<String, Any> =
        getInitialProperties(moduleName = moduleKey, context = context, constantStringFields = stringConstants, useV3Navigation = useV3Navigation)

    fun getInitialProperties(
        moduleName: String,
        context: Context,
        constantStringFields: Array<Field>,
        useV3Navigation: Boolean = false
    ): Map<String, Any> = constantStringFields
        .filter { it.name.startsWith(moduleName) }
        .associate<Field, String, Any> { it.name to context.getString(it.getInt(null)) } + (KEY_USE_V3_NAVIGATION to useV3Navigation)
}
