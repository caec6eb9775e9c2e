/*
 * Connects the lunch feature to the module framework by supplying one menu entry, one card type, a
 * sync stream, the DI providers and the route handler for lunch navigation. A single Koin-injected
 * LunchService is shared: the sync stream reads it and the same instance is handed to each
 * LunchDestination. Lifecycle hooks do nothing, and the search and permission hooks return null or
 * an empty stream. getMenuItems delegates to generateMenuItems, so both give the same list.
 */
package co.galvania.android.lunch

import android.content.Context
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.lunch.lunchspecials.cards.LunchCard
import com.appstrakt.android.spencer.core.config.SpencerConfig
import com.appstrakt.android.spencer.core.data.card.view.DbCard
import com.appstrakt.android.spencer.core.data.sync.ModuleSyncResult
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.appstrakt.android.spencer.core.push.model.PushModel
import com.appstrakt.android.spencer.core.user.UserProvider
import com.appstrakt.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable

/**
 * The LunchModule class, it gets loaded according to the AbstractModule and provides the
 * lunch menu item, the lunch card, the lunch sync and the in-app lunch destinations.
 *
 * @param mContext the [Context] passed to the [AbstractModule]
 * @param spencerConfig the [SpencerConfig] passed to the [AbstractModule]
 */
class LunchModule(
        mContext: Context,
        spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    /**
     * Resolved from Koin lazily on first read, so Koin must be able to supply a LunchService by
     * the time sync or getInAppDestinations runs.
     */
    private val lunchService: LunchService by getKoin().inject()

    private val userProvider: UserProvider by getKoin().inject()

    /**
     * Read from lunchService once on first access and then cached, so later changes to
     * sitesForLunch are not reflected here.
     */
    private val configSitesForLunch: List<String> by lazy {
        lunchService.sitesForLunch
    }

    //<editor-fold desc="Abstract Module members">
    override fun onLogin(isNewUser: Boolean) {
        //no-op
    }

    override fun getThemeName(): String {
        return ""
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return emptyList()
    }

    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        // The search URI path equals the route url of LunchDestination.onOpenLunchOverview, so
        // selecting this search result goes through that route. The builder is cleared first
        // because it is passed in from outside and may still hold an earlier path.
        return listOf(
                MenuListItem(
                        R.drawable.ico_lunch,
                        "ico_lunch",
                        menuItemTitleResource = R.string.module_lunchmenu_overview_title,
                        menuItemDetailResource = R.string.module_lunchmenu_menu_item_overview_description,
                        searchKeywords = MenuListItemKeyword(
                                R.string.module_lunchmenu_menu_item_overview_keywords),
                        menuItemSearchResultResource = R.string.module_lunchmenu_overview_title,
                        menuItemSearchUri = spencerUriBuilder
                                .clear()
                                .setPath("module_lunchmenu/overview")
                                .build(),
                        analyticsName = "lunch"
                )
        )
    }
    //</editor-fold>

    //<editor-fold desc="Module SyncAction members">
    override val syncObservable: Observable<ModuleSyncResult>
        get() {
            // Each Boolean the service sync emits becomes a ModuleSyncResult tagged with this
            // module and "lunch"; errors from sync pass through unchanged.
            return lunchService
                    .sync()
                    .map { success -> ModuleSyncResult(this, "lunch", success) }
        }

    override val liveSyncObservable: Observable<ModuleSyncResult>?
        get() {
            // No live-sync stream is offered, which the nullable type permits.
            return null
        }
    //</editor-fold>

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        // The DI provider gets the app context plus the config and userSettings inherited from
        // AbstractModule.
        return listOf<ModuleDIProvider>(LunchModuleDI(appContext, config, userSettings))
    }

    override fun onLogout() {
        //no-op
    }

    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    override fun onUserInfoReceived(user: SpencerUser) {
        //no-op
    }

    override fun onAppLaunch() {
        //no-op
    }

    override fun onKill() {
        //no-op
    }

    override fun onBackground() {
        //no-op
    }

    override fun onForeground() {
        //no-op
    }

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>> {
        // Card type "card_lunch" is drawn with the card_cell layout and bound to LunchCard.
        return hashMapOf(
                Pair("card_lunch", Pair(R.layout.card_cell, LunchCard::class.java))
        )
    }

    override fun getMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        // Delegates so the menu and any other caller of generateMenuItems see identical items.
        return generateMenuItems(spencerUriBuilder)
    }

    override val displayName: Int?
        get() = null

    override fun getInAppDestinations(): List<Any> {
        // A new destination is built on each call, but always with the shared lunchService, whose
        // numberOfWeeksFromConfig sets the end of the detail date range.
        return listOf(LunchDestination(lunchService))
    }

    override fun getModuleName(): String {
        // This name matches the "module_lunchmenu/" prefix of the lunch route urls and the menu
        // search URI.
        return "module_lunchmenu"
    }

    override fun getAnalyticsName(): String {
        return "module_lunch"
    }

    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        // The empty stream completes immediately without emitting, whatever url or type is asked
        // for.
        return Observable.empty()
    }

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? {
        return null
    }

    override fun getSearchDataMapping(): List<SearchModelType>? {
        return null
    }

    override fun onSearch(act: CoreActivity,
                          query: String,
                          searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>>? {
        return null
    }

    override fun getPermissions(): List<IModulePermission>? {
        return null
    }
}
