/*
 * Builds lunch cards for the app feed from the lunch API. `sync` takes the sites from
 * `SitesProvider` and keeps those whose id is in the configured list. It picks the first of those
 * by name and fetches that site's restaurants, each paired with its foodstations. Then it requests
 * today's menu items for every foodstation. For each restaurant, only the lowest-ordered
 * foodstation with menu items is kept, and each kept result becomes a `LunchCard` added to
 * `FeedService`. Configuration values come from the module's `custom_configuration` map, and
 * failures are logged and reported as `false` instead of being propagated.
 */
package co.galvania.android.lunch

import android.content.Context
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.sites.SitesProvider
import co.galvania.android.core.sites.model.Site
import co.galvania.android.lunch.api.ILunchService
import co.galvania.android.lunch.api.responsemodels.FoodstationDetailApiResponse
import co.galvania.android.lunch.api.responsemodels.LunchMenuItemsApiResponse
import co.galvania.android.lunch.api.responsemodels.RestaurantDetailApiResponse
import co.galvania.android.lunch.lunchspecials.cards.LunchCard
import co.galvania.android.lunch.lunchspecials.cards.LunchCardConfig
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.LunchMenuItem
import co.galvania.android.lunch.model.Restaurant
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * `context` is passed on to card creation, and `mILunchService` performs every HTTP request made
 * here.
 */
class LunchService(
        val context: Context,
        private val feedService: FeedService,
        private val mILunchService: ILunchService,
        private val moduleConfig: ModuleConfig,
        private val sitesProvider: SitesProvider) {
    companion object {
        /**
         * Keys looked up in `moduleConfig.data.custom_configuration`; a missing key or a value of
         * another type falls back to the defaults below.
         */
        private const val KEY_USE_LOCATION = "location_based"

        private const val KEY_SHOW_LOCATION_ON_CARD = "show_location_on_card"
        private const val KEY_NUMBER_OF_WEEKS = "number_of_weeks"
        private const val KEY_SITES_FOR_LUNCH = "sites_available_for_lunch"
    }

    /**
     * Lazy, so the value is read once on first access and later configuration changes are not seen
     * by this instance.
     */
    private val configShowLocationOnCard: Boolean by lazy {
        moduleConfig.data.custom_configuration.get(KEY_SHOW_LOCATION_ON_CARD) as? Boolean ?: false
    }

    /**
     * Only a boxed `Double` matches the cast; any other numeric type falls back to 1.0.
     */
    private val configNumberOfWeeks: Double by lazy {
        moduleConfig.data.custom_configuration.get(KEY_NUMBER_OF_WEEKS) as? Double ?: 1.0
    }

    private val configSitesForLunch: List<String> by lazy {
        // The element type is not checked by the cast. An empty list lets no site through the
        // filter in `updateLunchFeed`.
        moduleConfig.data.custom_configuration.get(KEY_SITES_FOR_LUNCH) as? List<String> ?: emptyList()
    }

    /**
     * A location-based module asks for the location permission on the overview.
     */
    val isLocationBased: Boolean
        get() = moduleConfig.data.custom_configuration.get(KEY_USE_LOCATION) as? Boolean ?: false

    /**
     * Formats the start date sent as the menu query parameter in `requestMenuItemsOfFoodstation`.
     */
    private var dateFormatter: DateTimeFormatter = DateTimeFormat.forPattern("YYYY-MM-dd")

    /**
     * Public entry point; emits a single `true` once the cards are added, or `false` after a
     * logged failure.
     */
    fun sync(): Observable<Boolean> {
        return updateLunchFeed()
    }

    /**
     * If no site matches the configuration, `first()` throws and the chain goes to the error
     * branch. Each restaurant yields at most one triple, because the sorted foodstation list is
     * cut to its first entry. `toList` waits for every restaurant, so cards are only added once
     * all requests have finished.
     */
    private fun updateLunchFeed(): Observable<Boolean> {
        return sitesProvider.getSites()
                .map { it.filter { configSitesForLunch.contains(it.id) } }
                .map { it.sortedBy { it.name }.first() }
                // Fetch restaurants data of first site
                .flatMap { site -> fetchRestaurantsDataOfSite(site.id).map { Triple(site, it.first, it.second) } }
                // Fetch all menuitems for all foodstations found
                .flatMap { restoTuple ->
                    Observable.fromIterable(restoTuple.third)
                            .flatMap { foodstation ->
                                requestAllMenuItems(restoTuple.first.id, restoTuple.second.id, foodstation, DateTime.now())
                                        .map { foodstation to it }
                                        .filter { it.second.isNotEmpty() }
                            }
                            .toSortedList { a, b -> a.first.compareTo(b.first) }
                            .toObservable()
                            .flatMap { if (it.isNotEmpty()) Observable.just(it.first()) else Observable.empty() }
                            .map { Triple(restoTuple.first, restoTuple.second, it) }
                }
                // Handle fetched restaurants
                .toList()
                .doOnSuccess { handleReceivedLunchItems(it) }
                .map { true }
                .onErrorResumeNext { error: Throwable ->
                    ServiceProvider.get(LoggingService::class.java).log(this, error)
                    // Swallows the error after logging it, so callers of `sync` never receive
                    // `onError` from this chain.
                    Single.just(false)
                }
                .toObservable()
    }

    /**
     * Both flags are `true` only when more than one restaurant produced a result. For example, two
     * restaurants give two cards created with `true`, `true`, while a single restaurant gives one
     * card with `false`, `false`.
     */
    private fun handleReceivedLunchItems(restaurantList: List<Triple<Site, Restaurant, Pair<Foodstation, List<LunchMenuItem>>>>) {
        restaurantList
                .map {
                    LunchCard(LunchCardConfig.createCardFromLunchItem(
                            context,
                            configShowLocationOnCard,
                            it,
                            restaurantList.size > 1,
                            restaurantList.size > 1))

                }
                .forEach { feedService.addCard(it) }
    }

    /**
     * Truncates the configured value, so 2.7 becomes 2.
     */
    val numberOfWeeksFromConfig: Int get() {
        return configNumberOfWeeks.toInt()
    }

    val sitesForLunch: List<String> get() {
        return configSitesForLunch
    }

    /**
     * Zips each restaurant with the complete list of its foodstations. A pair is emitted only
     * after that restaurant's foodstation requests have all completed.
     */
    fun fetchRestaurantsDataOfSite(siteId: String): Observable<Pair<Restaurant, List<Foodstation>>> {
        return requestAllRestaurantsOfSite(siteId)
                .flatMap { resto ->
                    Observable.zip(
                            Observable.just(resto),
                            requestFoodstationsData(resto, siteId).toList().toObservable(),
                            BiFunction { restaurant: Restaurant, foodstation: List<Foodstation> -> Pair(restaurant, foodstation) }
                    )
                }
    }

    /**
     * Lists the site's restaurants, then requests each one's details by its `href` and maps the
     * detail response into a `Restaurant`.
     */
    private fun requestAllRestaurantsOfSite(siteId: String): Observable<Restaurant> = requestRestaurantsOfSite(siteId)
            .flatMap { Observable.fromIterable(it.data) }
            .flatMap { requestRestaurantDetails(it.href) }
            .map { Restaurant(it.id, it.name, it.sort_position, it.latitude, it.longitude, it.site, it.food_stations) }

    /**
     * Passes `ApiUtils.addApiLogic` a function reading `_links` from a response and a function
     * requesting a further uri, together with the request tag.
     */
    private fun requestRestaurantsOfSite(siteId: String): Observable<ApiResponse> =
            ApiUtils.addApiLogic(
                    mILunchService.requestRestaurants(siteId, "get_lunch_menu_restaurants"),
                    "get_lunch_menu_restaurants", { it._links }, { requestRestaurantsForUri(it) }
            )

    private fun requestRestaurantsForUri(uri: String): Observable<ApiResponse> =
            ApiUtils.addApiLogic(mILunchService.requestRestaurantsForUri(uri, "get_lunch_menu_restaurants"), "get_lunch_menu_restaurants")

    private fun requestRestaurantDetails(uri: String): Observable<RestaurantDetailApiResponse> =
            ApiUtils.addApiLogic(mILunchService.requestRestaurantDetails(uri, "get_lunch_menu_restaurants_detail"), "get_lunch_menu_restaurants_detail")

    /**
     * Same list-then-detail pattern as for restaurants, producing one `Foodstation` per listed
     * entry.
     */
    private fun requestFoodstationsData(restaurant: Restaurant, siteId: String): Observable<Foodstation> =
            requestFoodstationsOfRestaurant(restaurant, siteId)
                    .flatMap { Observable.fromIterable(it.data) }
                    .flatMap { requestFoodstationDetails(it.href) }
                    .map { Foodstation(it.id, it.name, it.sort_position, it.menu_items, it.highlighted) }

    private fun requestFoodstationsOfRestaurant(restaurant: Restaurant, siteId: String): Observable<ApiResponse> =
            ApiUtils.addApiLogic(
                    mILunchService.requestFoodstations(siteId, restaurant.id, "get_lunch_menu_foodstations"),
                    "get_lunch_menu_foodstations",{ it._links }, { requestFoodstationsForUri(it)}
            )

    private fun requestFoodstationsForUri(uri: String): Observable<ApiResponse> =
            ApiUtils.addApiLogic(mILunchService.requestFoodstationsForUri(uri, "get_lunch_menu_foodstations"), "get_lunch_menu_foodstations")

    private fun requestFoodstationDetails(uri: String): Observable<FoodstationDetailApiResponse> =
            ApiUtils.addApiLogic(mILunchService.requestFoodstationDetails(uri, "get_lunch_menu_foodstations_detail"), "get_lunch_menu_foodstations_detail")

    /**
     * `fromArray` given a single list emits that list as one item, so each response becomes one
     * `List<LunchMenuItem>`.
     */
    fun requestAllMenuItems(siteId: String, restaurantId: String, foodstation: Foodstation, startDate: DateTime): Observable<List<LunchMenuItem>> =
            requestMenuItemsOfFoodstation(siteId, restaurantId, foodstation, startDate)
                    .flatMap { Observable.fromArray(it.data.toMutableList()) }

    /**
     * Requests the menu items of one foodstation, with `startDate` printed through
     * `dateFormatter`.
     */
    private fun requestMenuItemsOfFoodstation(siteId: String, restaurantId: String, foodstation: Foodstation, startDate: DateTime): Observable<LunchMenuItemsApiResponse> =
            ApiUtils.addApiLogic(
                    mILunchService.requestMenuItems(siteId, restaurantId, foodstation.id, dateFormatter.print(startDate), "get_lunch_menu_items"),
                    "get_lunch_menu_items"
            )
}
