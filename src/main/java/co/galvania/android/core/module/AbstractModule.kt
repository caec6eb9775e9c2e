/*
 * Base class for an app feature module. A subclass supplies its name and overrides the hooks it
 * needs: Koin providers, destinations, card types, menu items, sync streams, settings,
 * permissions, lifecycle events and search. Whether the module is on, and what its configuration
 * holds, both come from looking up that name in the modules list of the aggregated config from
 * Koin. The lookup runs again on every access, so both follow the stored config as it changes.
 */
package co.galvania.android.core.module

import android.content.Context
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.core.storage.UserSettings
import com.appstrakt.android.spencer.core.config.SpencerConfig
import com.appstrakt.android.spencer.core.data.card.view.DbCard
import com.appstrakt.android.spencer.core.data.sync.ModuleSyncResult
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.appstrakt.android.spencer.core.push.model.PushModel
import com.appstrakt.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable
import org.koin.core.KoinComponent

/**
 * A feature of the app: its Koin bindings, destinations, cards, menu items and sync. The hooks
 * default to doing nothing, so a module overrides only what it uses.
 */
abstract class AbstractModule(val context: Context, val spencerConfig: SpencerConfig) : KoinComponent {

    /**
     * This module's entry of the company configuration, read when used.
     */
    val config: ModuleConfig?
        get() = ModuleConfig { configEntry() }

    /**
     * Resolved from Koin on every read, not held, so it is whatever instance is bound at the
     * moment of access.
     */
    val userSettings: UserSettings
        get() = getKoin().get()

    /**
     * Enabled when the company configuration lists the module.
     */
    val isEnabled: Boolean
        get() = configEntry() != null

    open val isFoundationModule: Boolean = false

    /**
     * Fetches the aggregated config from Koin on each call and returns the first module entry
     * whose "name" value equals getModuleName(). It returns null when no config is stored yet or
     * no entry matches. Both isEnabled and config go through here, so any later entry with the
     * same name is ignored.
     */
    private fun configEntry(): Map<String, Any>? = getKoin().get<AggregatedConfig<AggregatedConfigModel>>()
        .getConfig()?.modulesConfiguration?.firstOrNull { it[ModuleConfig.KEY_NAME] == getModuleName() }

    /**
     * Compared to each entry's "name" by plain equality, so it must match the backend's module
     * name exactly, case included.
     */
    abstract fun getModuleName(): String

    open fun getAnalyticsName(): String = getModuleName()

    open val displayName: Int? = null

    open fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = emptyList()

    open fun getInAppDestinations(): List<Any> = emptyList()

    open fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>> = hashMapOf()

    open fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> = emptyList()

    /**
     * Defaults to the generated items. An override may return null, which the base never does.
     */
    open fun getMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem>? = generateMenuItems(spencerUriBuilder)

    /**
     * Observable.empty completes at once, so a module without sync never holds up a stream that
     * waits on all modules.
     */
    open val syncObservable: Observable<ModuleSyncResult>
        get() = Observable.empty()

    /**
     * Null, unlike the empty syncObservable, marks a module with no live sync at all.
     */
    open val liveSyncObservable: Observable<ModuleSyncResult>?
        get() = null

    open fun getThemeName(): String = ""

    open fun generateSettingConfigs(): List<SettingConfig> = emptyList()

    open fun getPermissions(): List<IModulePermission>? = null

    open fun onAppLaunch() {}
    open fun onLogin(isNewUser: Boolean) {}
    open fun onLogout() {}
    open fun onUserInfoReceived(user: SpencerUser) {}
    /**
     * Returns false unless overridden.
     */
    open fun onPushReceived(push: PushModel): Boolean = false
    open fun onKill() {}
    open fun onBackground() {}
    open fun onForeground() {}

    open fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> = Observable.empty()
    open fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null
    open fun getSearchDataMapping(): List<SearchModelType>? = null
    open fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>>? = null
}
