package co.galvania.android.core.module

/**
 * Every module of the app; the enabled ones are those the company configuration lists.
 */
class ModuleManager(val modules: List<AbstractModule>) {

    val enabledModules: List<AbstractModule>
        get() = modules.filter { it.isEnabled }
}
