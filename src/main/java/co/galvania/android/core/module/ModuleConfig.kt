package co.galvania.android.core.module

/**
 * A module's company configuration; [data] reads the entry as it is now.
 */
class ModuleConfig(private val entry: () -> Map<String, Any>?) {

    class Data(val custom_configuration: Map<String, Any>)

    val data: Data
        @Suppress("UNCHECKED_CAST")
        get() = Data(entry()?.get(KEY_CUSTOM_CONFIGURATION) as? Map<String, Any> ?: emptyMap())

    companion object {
        const val KEY_NAME = "name"
        const val KEY_CUSTOM_CONFIGURATION = "custom_configuration"
        val EMPTY = ModuleConfig { null }
    }
}
