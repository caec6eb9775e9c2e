package co.galvania.android.core.settings

/**
 * One setting a module offers: its key, its title and its default.
 */
class SettingConfig(val key: String, val titleRes: Int, val defaultValue: Boolean)
