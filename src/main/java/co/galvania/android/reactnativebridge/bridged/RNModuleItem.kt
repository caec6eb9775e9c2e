package co.galvania.android.reactnativebridge.bridged

/**
 * A module as JS sees it in NativeAppInfo.getEnabledModules.
 */
data class RNModuleItem(val moduleName: String, val menuItems: List<RNMenuItem>)

data class RNMenuItem(val identifier: String?, val title: String, val iconName: String?)
