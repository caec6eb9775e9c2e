/*
 * Shows a day-by-day lunch menu for the chosen site, with a week calendar pager kept in step with
 * a pager of day pages. Each onStart wires the week pager, works out the date range, then loads
 * sites, picks one and fetches its restaurants with their food stations before building the day
 * pager. Tapping a day moves the day pager to it, and changing the day page moves the week pager
 * to `position / 7` and highlights that day. Both depend on startDate, which loadData sets before
 * any data arrives. When the lunch service is location based, a permission card may be added to
 * the top of lin_items.
 */
package co.galvania.android.lunch.lunchoverview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import co.novemberfive.android.kotlin.children
import co.novemberfive.android.kotlin.getString
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.ui.animation.AnimationUtils
import co.novemberfive.android.ui.widget.NoveViewPager
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.calendar.week.CalendarWeekPager
import co.galvania.android.core.components.dropdown.DropdownModel
import co.galvania.android.core.components.dropdown.SpencerDropdownView
import co.galvania.android.core.components.list.divider.DividerView
import co.galvania.android.core.components.pageheader.permission.PermissionRequest
import co.galvania.android.core.components.pageheader.permission.PermissionRequestView
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.permission.PermissionManager
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.sites.SitesProvider
import co.galvania.android.core.sites.model.Site
import co.galvania.android.core.utils.withFirstDayOfWeek
import co.galvania.android.core.utils.withLastDayOfWeek
import co.galvania.android.lunch.LunchService
import co.galvania.android.lunch.R
import co.galvania.android.lunch.lunchoverview.adapters.LunchOverviewSlideAdapterNew
import co.galvania.android.lunch.lunchoverview.fragments.LunchOverviewFragment
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.Restaurant
import co.galvania.android.lunch.restaurantdetail.fragments.RestaurantDetailFragment

import com.appstrakt.android.spencer.core.user.UserProvider
import com.appstrakt.android.spencer.core.view.EmptyView

import io.reactivex.android.schedulers.AndroidSchedulers

import org.joda.time.DateTime
import org.joda.time.Days
import org.koin.android.ext.android.inject

class LunchOverviewActivity : CoreActivity() {

    companion object IntentFactory {

        /**
         * Builds an explicit intent for this activity with no extras.
         */
        fun create(context: Context): Intent {
            return Intent(context, LunchOverviewActivity::class.java)
        }
    }

    private val lunchService: LunchService by inject()
    private val sitesProvider: SitesProvider by inject()
    private val userProvider: UserProvider by inject()
    private val permissionManager: PermissionManager by inject()
    /**
     * Midnight of the first day of the current week, set in loadData; day page 0 is this date and
     * every day index is counted from it.
     */
    lateinit var startDate: DateTime
    lateinit var endDate: DateTime
    /**
     * Whole days from startDate to endDate, recomputed on each loadData.
     */
    var numberOfDays: Int = 0
    /**
     * When non-null, updatePager restores this day index instead of jumping to today.
     */
    var lastPosition: Int? = null
    /**
     * The last scroll state seen for each pager, used to tell a user swipe from a programmatic
     * page change.
     */
    private var lastWeekPagerState = 0
    private var lastDayPagerState = 0
    /**
     * Set when a pager goes from DRAGGING to SETTLING, meaning the user released a drag, and
     * cleared again in onPageSelected.
     */
    private var dayPagerIsSwiped: Boolean = false
    private var weekPagerIsSwiped: Boolean = false
    private var lastDayPage = 0
    private var lastWeekPage = 0

    override fun getScreenName(): String {
        return "screen_module_lunch_overview"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lunch_overview)
    }

    /**
     * Runs on every start, so the range, sites and restaurants reload each time the screen comes
     * back to the foreground.
     */
    override fun onStart() {
        super.onStart()
        loadWeekView()
        loadData()
        if (lunchService.isLocationBased) checkLocationPermission()
    }

    private fun loadWeekView() {
        findViewById<CalendarWeekPager>(R.id.week_view).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // A drag followed by settling marks a swipe; a change made by setting currentItem
                // never passes through DRAGGING, so it leaves the flag false.
                if (lastWeekPagerState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    weekPagerIsSwiped = true
                }
                lastWeekPagerState = state
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                if (lastWeekPage > position && weekPagerIsSwiped) {
                    //user swipes left (over weeks)
                } else {
                    if (weekPagerIsSwiped) run { //user swipes right (over weeks)
                    }
                }
                // Remember the page and clear the flag so the next programmatic change is not
                // taken for a swipe.
                lastWeekPage = position
                weekPagerIsSwiped = false
            }
        })
        val weekView = findViewById<CalendarWeekPager>(R.id.week_view)
        val now = DateTime.now()
        // The callback runs when a day is picked in the week view: it moves the day pager to that
        // date and logs the choice.
        weekView.bind(now, lunchService.numberOfWeeksFromConfig - 1, 0, {
            val listViewPager = findViewById<NoveViewPager>(R.id.pgr_list)
            goToDate(listViewPager, it.date)
            ServiceProvider.get(LoggingService::class.java).log(
                this@LunchOverviewActivity,
                "Day selected ${it.date}"
            )
        })
    }

    private fun goToDate(listViewPager: ViewPager, date: DateTime) {
        // Page index is the whole-day count from startDate; e.g. startDate Monday 00:00 and date
        // Wednesday 14:00 give 2, so page 2.
        val days = Days.daysBetween(startDate, date)
        listViewPager.currentItem = days.days
    }

    private fun initPager(site: Site, restaurantsWithFoodstations: Map<Restaurant, List<Foodstation>>) {
        // Any LunchOverviewFragment or RestaurantDetailFragment left from an earlier load is
        // removed first, so the new adapter's pages start without them.
        removeExistingLunchFragments()
        val listViewPager = findViewById<NoveViewPager>(R.id.pgr_list)
        val fm = supportFragmentManager
        listViewPager.adapter = LunchOverviewSlideAdapterNew(fm, startDate, endDate, site, restaurantsWithFoodstations)
        findViewById<NoveViewPager>(R.id.pgr_list).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Day pages start on the first day of a week, so every 7 pages form one week; e.g.
                // page 9 gives week 1, and startDate plus 9 days is highlighted.
                val weekGroup = position / 7
                findViewById<CalendarWeekPager>(R.id.week_view).currentItem = weekGroup
                findViewById<CalendarWeekPager>(R.id.week_view).selectDay(startDate.plusDays(position))
                if (lastDayPage > position && dayPagerIsSwiped) {
                    //user swipes left (over days)
                } else if (dayPagerIsSwiped) {
                    //user swipes right (over days)
                }
                lastDayPage = position
                dayPagerIsSwiped = false
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (lastDayPagerState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    dayPagerIsSwiped = true
                }
                lastDayPagerState = state
            }

        })
    }

    private fun removeExistingLunchFragments() {
        val fragmentManager = supportFragmentManager
        val lunchOverviewAndDetailFragments = fragmentManager.fragments.filter {
            it is LunchOverviewFragment || it is RestaurantDetailFragment
        }
        val transaction = fragmentManager.beginTransaction()
        lunchOverviewAndDetailFragments.forEach {
            transaction.remove(it)
        }
        // commitNow removes the fragments synchronously, before initPager sets the new adapter.
        transaction.commitNow()
    }

    internal fun loadData() {
        // With weeks = 2 on a Wednesday at 10:00, and Monday–Sunday weeks, startDate is this
        // Monday 00:00 and endDate is next Sunday 10:00, giving 13 days.
        startDate = DateTime.now().withFirstDayOfWeek().withTimeAtStartOfDay()
        val weeks = lunchService.numberOfWeeksFromConfig
        endDate = DateTime.now().withLastDayOfWeek().plusWeeks(weeks - 1)
        numberOfDays = Days.daysBetween(startDate, endDate).days
        refreshData()
    }

    internal fun refreshData() {
        // Bound to the activity lifecycle and delivered on the main thread; the skeleton shows and
        // the empty view hides on subscribe. Only sites whose id is in sitesForLunch are kept. An
        // error shows error_view with a retry that runs refreshData again, and it is logged.
        sitesProvider.sites.bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                findViewById<SkeletonViewGroup>(R.id.overviewSkeletonLoading).showLoadingView(true)
                findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            }
            .map {
                it.filter {
                    lunchService.sitesForLunch.contains(it.id)
                }
            }.subscribe({
                onSitesReceived(it)
            }, {
                showError(findViewById<ErrorView>(R.id.error_view), it, View.OnClickListener {
                    refreshData()
                })
                ServiceProvider.get(LoggingService::class.java).log(this, it)
            })
    }

    private fun onSitesReceived(sites: List<Site>) {
        // Site choice in order: the user's current site, else their default site, else the first
        // site by name; the result is null only when no site is left after filtering.
        val site = (sites.firstOrNull { it.id == userProvider.user.currentSite?.id }
            ?: sites.firstOrNull { it.id == userProvider.user.defaultsite?.id })
            ?: sites.sortedBy { it.name }.firstOrNull()

        // No site to show: stop the skeleton and show the empty view instead of a pager.
        if (site == null) {
            findViewById<SkeletonViewGroup>(R.id.overviewSkeletonLoading).showLoadingView(false)
            findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            return
        }

        // With several sites a dropdown appears and the best site is preselected. In this branch
        // restaurants are fetched only through the dropdown's action, which calls
        // refreshRestaurantsForSite; with one site they are fetched directly.
        if (sites.size > 1) {
            findViewById<View>(R.id.drp_down).visibility = View.VISIBLE
            fillSiteDropdown(sites)
            selectSite(site)
        } else {
            findViewById<View>(R.id.drp_down).visibility = View.GONE
            if (sites.isNotEmpty()) {
                refreshRestaurantsForSite(site)
            }
        }
    }

    internal fun refreshRestaurantsForSite(site: Site) {
        // Each emitted pair maps a restaurant to its food stations; toList gathers them and toMap
        // keeps the last value if a restaurant repeats. On success the pager is rebuilt and
        // positioned. On error inner_error_view offers a retry for the same site and the error is
        // logged.
        lunchService.fetchRestaurantsDataOfSite(site.id)
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                findViewById<SkeletonViewGroup>(R.id.overviewSkeletonLoading).showLoadingView(true)
            }
            .doOnComplete {
                findViewById<SkeletonViewGroup>(R.id.overviewSkeletonLoading).showLoadingView(false)
            }
            .toList()
            .subscribe({ initPager(site, it.toMap()); updatePager() }, {
                showError(findViewById<ErrorView>(R.id.inner_error_view), it, View.OnClickListener {
                    refreshRestaurantsForSite(site)
                })
                ServiceProvider.get(LoggingService::class.java).log(this, it)
            })
    }

    /**
     * Without a saved position the pager goes to today, and the week is today's day offset divided
     * by 7; e.g. 9 days after startDate gives week 1. Otherwise lastPosition is restored the same
     * way. The week view then highlights the matching day.
     */
    private fun updatePager() {
        findViewById<NoveViewPager>(R.id.pgr_list).adapter!!.notifyDataSetChanged()
        val weekGroup: Int
        if (lastPosition == null) {
            goToDate(findViewById<NoveViewPager>(R.id.pgr_list), DateTime.now())
            weekGroup = Days.daysBetween(startDate, DateTime.now()).getDays() / 7
        } else {
            val listPager = findViewById<NoveViewPager>(R.id.pgr_list)
            listPager.currentItem = lastPosition!!
            weekGroup = lastPosition!! / 7
        }
        findViewById<CalendarWeekPager>(R.id.week_view).currentItem = weekGroup
        if (lastPosition == null) {
            findViewById<CalendarWeekPager>(R.id.week_view).selectDay(DateTime.now())
        } else {
            findViewById<CalendarWeekPager>(R.id.week_view).selectDay(startDate.plusDays(lastPosition!!))
        }
    }

    /**
     * The labels are the site names in list order, so the index the dropdown returns maps straight
     * back into sites.
     */
    private fun fillSiteDropdown(sites: List<Site>) {
        val view = findViewById<SpencerDropdownView>(R.id.drp_down)
        val header = getString(R.string.module_lunchmenu_overview_site_dropdown_title)
        val data = sites.map {
            it.name
        }
        val action = { index: Int ->
            if (sites.isNotEmpty()) {
                val selectedItem = sites[index]
                refreshRestaurantsForSite(selectedItem)
            }
            Unit
        }
        val dropdownModel = DropdownModel(header, data, action)
        // Keeps the Site list on the model so selectSite can find an index by site id.
        dropdownModel.datamodel = sites
        view.bind(dropdownModel)
    }

    private fun selectSite(selectedSite: Site) {
        val dropdownModel = findViewById<SpencerDropdownView>(R.id.drp_down).model
        val datamodel = dropdownModel.datamodel

        // If the datamodel is not a list, or no site has a matching id, position stays -1 and no
        // item is selected.
        val position = (datamodel as? List<Site>)?.indexOfFirst {
            it.id == selectedSite.id
        } ?: -1

        if (position >= 0) {
            findViewById<SpencerDropdownView>(R.id.drp_down).setSelected(position)
        }
    }

    /**
     * Inflated with lin_items as parent only for layout params (attachToRoot false);
     * checkLocationPermission adds it at index 0.
     */
    private fun generateLocationPermissionView(): PermissionRequestView {
        val permissionRequestView =
            LayoutInflater.from(this).inflate(
                R.layout.component_permission_request_view,
                findViewById<LinearLayout>(R.id.lin_items),
                false
            ) as PermissionRequestView

        // Texts are looked up by resource name, and a missing one becomes an empty string.
        val permissionRequest =
            PermissionRequest(
                getString(this, "module_location_permissioncard_title") ?: "",
                getString(this, "module_location_permissionscreen_description") ?: "",
                getString(this, "module_location_permissioncard_button") ?: ""
            )

        permissionRequestView.bind(permissionRequest)
        permissionRequestView.findViewById<View>(R.id.btn_turn_on_permission).setOnClickListener {
            // On grant the card is removed with a transition and all data reloads; on denial only
            // a log entry is written and the card stays.
            rxPermissions().request(
                Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe({ granted ->
                if (granted) {
                    removeAnyLocationPermissionViews(true)
                    loadData()
                } else {
                    ServiceProvider.get(LoggingService::class.java).log(this, "Location permission denied")
                }
            },
                {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                },
                {})
        }
        // Closing only hides the card; it comes back on the next onStart if permission is still
        // missing.
        permissionRequestView.findViewById<View>(R.id.img_close).setOnClickListener {
            removeAnyLocationPermissionViews(true)
        }
        return permissionRequestView
    }

    private fun checkLocationPermission() {
        // The card is added only when lin_items has no PermissionRequestView yet, so repeated
        // onStart calls never stack cards; with permission granted any card is removed without
        // animation.
        if (!permissionManager.hasLocationPermission(this)) {
            if (findViewById<LinearLayout>(R.id.lin_items).children().firstOrNull { it is PermissionRequestView } == null) {
                findViewById<LinearLayout>(R.id.lin_items).addView(generateLocationPermissionView(), 0)
            }
        } else {
            removeAnyLocationPermissionViews(false)
        }
    }

    internal fun removeAnyLocationPermissionViews(transition: Boolean) {
        // Nothing happens unless a permission card is present; then the first DividerView in
        // lin_items is removed along with it.
        val permissionView = findViewById<LinearLayout>(R.id.lin_items).children().firstOrNull {
            it is PermissionRequestView
        }

        permissionView?.let {
            val dividerView = findViewById<LinearLayout>(R.id.lin_items).children().firstOrNull {
                it is DividerView
            }
            if (transition) {
                // The transition starts before the views are removed, so those removals happen
                // inside it.
                AnimationUtils.startTransition(this)
            }
            dividerView?.let {
                // removeViewInLayout does not ask for a new layout; the removeView that follows
                // does, covering both changes.
                findViewById<LinearLayout>(R.id.lin_items).removeViewInLayout(dividerView)
            }
            findViewById<LinearLayout>(R.id.lin_items).removeView(permissionView)
        }
    }
}
