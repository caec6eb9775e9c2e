/*
 * Registers the organizational chart with the app: its module and analytics names, its menu entry
 * and its Koin bindings. The menu entry's search URI points at the overview route, and
 * OrgChartDestination maps both routes to ChartActivity, passing on the optional uuid. The DI
 * provider builds the Retrofit service and single instances of the chart view model and user
 * search provider.
 */
package co.galvania.android.orgchart

import android.content.Context
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.user.detail.search.IUserSearchProvider
import co.galvania.android.core.user.detail.search.UserSearchProvider
import co.galvania.android.orgchart.chart.ChartActivity
import co.galvania.android.orgchart.chart.api.IOrgChartService
import co.galvania.android.orgchart.chart.viewmodel.ChartViewModel
import co.galvania.android.core.module.AbstractModule
import com.appstrakt.android.spencer.core.config.SpencerConfig
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions
import com.appstrakt.android.spencer.organizational_chart.R
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * The organizational chart: its menu item, its routes and its bindings.
 */
class OrgChartModule(context: Context, spencerConfig: SpencerConfig) : AbstractModule(context, spencerConfig) {

    override fun getModuleName() = MODULE_NAME

    override fun getAnalyticsName() = "org_chart"

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = listOf(OrgChartModuleDI())

    override fun getInAppDestinations(): List<Any> = listOf(OrgChartDestination())

    /**
     * The search result URI is "module_organizational_chart/overview", the same path openOverview
     * is routed on.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder) = listOf(
        MenuListItem(
            R.drawable.ico_orgchart,
            "ico_orgchart",
            menuItemTitleResource = R.string.module_organizational_chart_title,
            menuItemDetailResource = R.string.module_organizational_chart_description,
            searchKeywords = MenuListItemKeyword(R.string.module_organizational_chart_keywords),
            menuItemSearchResultResource = R.string.module_organizational_chart_title,
            menuItemSearchUri = spencerUriBuilder.clear().setPath("$MODULE_NAME/overview").build(),
            analyticsName = "org_chart"
        )
    )

    companion object {
        const val MODULE_NAME = "module_organizational_chart"
    }
}

class OrgChartModuleDI : ModuleDIProvider() {

    /**
     * Lists the Retrofit interface this module adds to the app's network setup.
     */
    override fun getNetworkInterfaces(): List<Class<*>> = listOf(IOrgChartService::class.java)

    override fun getDi() = module {
        // The service is built from the Retrofit instance already bound in Koin, so that binding
        // must exist first.
        single<IOrgChartService> { get<Retrofit>().create(IOrgChartService::class.java) }
        // A single, so every fragment that injects ChartViewModel shares one instance and its last
        // loaded tree.
        single { ChartViewModel(get()) }
        single<IUserSearchProvider> { UserSearchProvider() }
    }
}

/**
 * module_organizational_chart/overview and /search_colleague, each with an optional uuid (default:
 * the signed-in user).
 */
class OrgChartDestination {

    @Route(url = "${OrgChartModule.MODULE_NAME}/overview")
    fun openOverview(options: RouteOptions) = open(options, "overview")

    @Route(url = "${OrgChartModule.MODULE_NAME}/search_colleague")
    fun openSearch(options: RouteOptions) = open(options, "search_colleague")

    /**
     * Returns false when the route options carry no activity, and true once ChartActivity is
     * started; the path tells ChartActivity which screen was asked for.
     */
    private fun open(options: RouteOptions, path: String): Boolean {
        val activity = options.coreActivity ?: return false
        // A missing uuid query parameter is passed on as null.
        activity.startActivity(ChartActivity.createIntent(activity, options.queryParameters["uuid"], path))
        return true
    }
}
