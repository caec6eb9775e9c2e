package co.galvania.android.core.settings

/**
 * One setting a module offers.
 */
class SettingConfig
