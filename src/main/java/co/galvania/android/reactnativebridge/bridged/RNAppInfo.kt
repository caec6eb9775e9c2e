/*
 * React Native module, named "NativeAppInfo" for JavaScript, that reports app and user context
 * through promises: environment, logged-in user, preferred locale, enabled modules with their menu
 * items, and module configuration. Its collaborators are Koin-injected lazily, so each is resolved
 * on first use. Structured values go to JavaScript as JSON strings from GsonParser rather than as
 * native maps. When encoding gives null, getUser resolves null, while the module and config
 * methods reject with code "1".
 */
package co.galvania.android.reactnativebridge.bridged

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.module.ModuleManager

import com.appstrakt.android.spencer.core.config.SpencerConfig
import com.appstrakt.android.spencer.core.language.LocaleManager
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.appstrakt.android.spencer.core.user.UserProvider
import com.appstrakt.android.spencer.core.utils.GsonParser
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import org.koin.core.KoinComponent
import org.koin.core.inject

class RNAppInfo(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

    private val userProvider: UserProvider by inject()

    private val localeManager: LocaleManager by inject()

    private val moduleManager: ModuleManager by inject()

    private val spencerUriBuilder: SpencerUriBuilder by inject()

    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> by inject()

    @ReactMethod
    fun getEnvironment(promise: Promise) {
        // The environment is parsed from the app context on every call, and its asString form is
        // returned.
        promise.resolve(SpencerConfig.parseEnvironment(reactApplicationContext).asString)
    }

    @ReactMethod
    fun getUser(promise: Promise) {
        // A logged-out user resolves null rather than rejecting, the same outcome as a failed
        // encoding.
        if (userProvider.isLoggedIn) {
            GsonParser.singleton.GsonDataToString(userProvider.getUser())?.let {
                promise.resolve(it)
            } ?: run {
                promise.resolve(null)
            }
        } else {
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun getLocale(promise: Promise) {
        // toLanguageTag gives a language tag such as "en-US".
        promise.resolve(localeManager.fetchPreferredLocale().toLanguageTag())
    }

    @ReactMethod
    fun getEnabledModules(promise: Promise) {
        // Foundation modules are dropped. Each remaining module becomes an RNModuleItem whose menu
        // items carry an identifier, an icon name and a title string resolved from its resource
        // id.
        val modulesRNMenuItems = moduleManager.enabledModules
            .filterNot {
                it.isFoundationModule
            }.map { module ->
                RNModuleItem(
                    moduleName = module.getModuleName(),
                    menuItems = module.getMenuItems(spencerUriBuilder)?.map { menuItem ->
                        RNMenuItem(
                            identifier = menuItem.identifier,
                            title = reactApplicationContext.getString(menuItem.title),
                            iconName = menuItem.iconName
                        )
                    } ?: run { emptyList() }
                )
            }

        GsonParser.singleton.GsonDataToString(modulesRNMenuItems)?.let { serializedData ->
            promise.resolve(serializedData)
        } ?: run {
            promise.reject("1", "Unable to encode module items to json")
        }
    }

    @ReactMethod
    fun getCompanyConfig(promise: Promise) {
        // A missing config or a null modulesConfiguration falls back to an empty list, so
        // JavaScript still gets an encoded value instead of a rejection.
        val modulesConfiguration = aggregatedConfig.getConfig()?.modulesConfiguration
            ?: run { emptyList<Map<String, Any>>() }

        GsonParser.singleton.GsonDataToString(modulesConfiguration)?.let { serializedData ->
            promise.resolve(serializedData)
        } ?: run {
            promise.reject("1", "Unable to encode module items to json")
        }
    }

    override fun getName(): String {
        // JavaScript looks the module up by this string.
        return "NativeAppInfo"
    }
}
