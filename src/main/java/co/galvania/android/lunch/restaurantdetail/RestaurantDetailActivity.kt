/*
 * Shows the menu of one restaurant over a range of days, with a day pager (pgr_list) holding one
 * page per day counted from startDate and a week strip (week_view) kept in step with it. The
 * factory stores the restaurant, dates, site and starting day index in intent extras. onCreate
 * binds the week strip once. Each onStart refetches the site's data and rebuilds the pager for the
 * matching restaurant. onStop writes the current page back into the intent and disposes the
 * subscriptions, so the next onStart reopens on the same day.
 */
package co.galvania.android.lunch.restaurantdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.lunch.LunchService
import co.galvania.android.lunch.R
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.Restaurant
import co.galvania.android.lunch.restaurantdetail.adapters.RestaurantDetailSlideAdapterNew
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_lunch_detail.*
import org.joda.time.DateTime
import org.joda.time.Days
import org.koin.android.ext.android.inject

class RestaurantDetailActivity : CoreActivity() {
    private val lunchService: LunchService by inject()
    private val timeKeeper: TimeKeeper by inject()

    /**
     * A missing site id falls back to an empty string, which is still passed to the fetch.
     */
    private val currentSiteId by lazy { intent.extras?.getString(KEY_CURRENT_SITE_ID) ?: "" }
    /**
     * Both dates must be in the extras: a missing extra gives null and the cast to the non-null
     * DateTime fails when the value is first read.
     */
    private val startDate by lazy { intent.extras?.getSerializable(KEY_START_DATE) as DateTime }
    private val endDate by lazy { intent.extras?.getSerializable(KEY_END_DATE) as DateTime }
    private val restaurantId by lazy { intent.extras?.getString(KEY_RESTO_ID) ?: "" }
    /**
     * This is a getter and not lazy, so it rereads the intent each time and picks up the page
     * index that onStop stores.
     */
    private val currentPosition: Int get() = intent.extras?.getInt(KEY_DATE_POSITION) ?: 0
    private val disposables: MutableList<Disposable> = mutableListOf()
    private val KEY_RESTO_DETAIL_TIME = "KEY_RESTO_DETAIL_TIME"
    /**
     * These fields track the last page and scroll state of each pager, and whether the last page
     * change came from a user swipe.
     */
    private var lastWeekPage = 0
    private var lastDayPage = 0
    private var lastWeekPagerState = 0
    private var lastDayPagerState = 0
    private var weekPagerIsSwiped = false
    private var dayPagerIsSwiped = false

    public companion object IntentFactory {
        const val KEY_RESTO_ID = "KEY_RESTO_ID"
        const val KEY_RESTO_NAME = "KEY_REST_NAME"
        const val KEY_DATE_POSITION = "KEY_DATE_POSITION"
        const val KEY_START_DATE = "KEY_START_DATE"
        const val KEY_END_DATE = "KEY_END_DATE"
        const val KEY_CURRENT_SITE_ID = "KEY_CURRENT_SITE_ID"

        fun create(context: Context, restaurantId: String, restaurantName: String, startDate: DateTime, endDate: DateTime, selectedDate: DateTime, currentSiteId: String): Intent {
            val intent = Intent(context, RestaurantDetailActivity::class.java)

            // The day index is the number of whole days from startDate, so a start on the 1st and
            // a selection on the 4th gives position 3. A selection before startDate gives a
            // negative index.
            val days = Days.daysBetween(startDate, selectedDate)

            intent.putExtra(KEY_RESTO_ID, restaurantId)
            intent.putExtra(KEY_RESTO_NAME, restaurantName)
            intent.putExtra(KEY_START_DATE, startDate)
            intent.putExtra(KEY_END_DATE, endDate)
            intent.putExtra(KEY_DATE_POSITION, days.days)
            intent.putExtra(KEY_CURRENT_SITE_ID, currentSiteId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lunch_detail)
        // A timer under this key starts once per creation of the activity, not on every onStart.
        timeKeeper.addTimer(KEY_RESTO_DETAIL_TIME)
        loadWeekView()
    }

    override fun onStart() {
        super.onStart()
        loadData()
    }

    override fun onStop() {
        // Saving the page into the intent lets initPager restore it after the activity is stopped
        // and started again.
        val position = pgr_list.currentItem
        intent.putExtra(KEY_DATE_POSITION, position)
        // Disposing and clearing here keeps repeated onStart calls from stacking subscriptions
        // that each rebuild the pager.
        disposables.forEach { it.dispose() }
        disposables.clear()
        super.onStop()
    }

    override fun getScreenName(): String {
        return "screen_module_lunch_detail"
    }

    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    private fun loadWeekView() {
        week_view.bind(DateTime.now(), lunchService.numberOfWeeksFromConfig - 1, 0, {
            // A tapped day turns into a day index counted from startDate, so a start on the 1st
            // and a tap on the 10th moves the day pager to page 9.
            pgr_list.currentItem = Days.daysBetween(startDate, it.date).days
            ServiceProvider.get(LoggingService::class.java).log(this@RestaurantDetailActivity, "Day selected ${it.date}")
        })

        week_view.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (lastWeekPage > position || weekPagerIsSwiped) {
                }
                lastWeekPage = position
                weekPagerIsSwiped = false
            }

            override fun onPageScrollStateChanged(state: Int) {
                // dragging followed by settling means the user swiped
                if (lastWeekPagerState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    weekPagerIsSwiped = true
                }
                lastWeekPagerState = state
            }
        })
    }

    private fun initPager(restaurant: Pair<Restaurant, List<Foodstation>>) {
        // A new adapter is built on every successful fetch, so each onStart replaces the previous
        // pages.
        pgr_list.adapter = RestaurantDetailSlideAdapterNew(supportFragmentManager, startDate, endDate,
                currentSiteId,
                restaurant.first, restaurant.second
        )
        // The position is set only after the adapter is in place, so the index refers to the new
        // pages.
        pgr_list.setCurrentItem(currentPosition)
        setWeekViewPosition(startDate, currentPosition)

        pgr_list.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Paging through the days moves the week strip as well, keeping both views on the
                // same date.
                setWeekViewPosition(startDate, position)

                if (lastDayPage > position || dayPagerIsSwiped) {
                }
                lastDayPage = position
                dayPagerIsSwiped = false
            }

            override fun onPageScrollStateChanged(state: Int) {
                // dragging followed by settling means the user swiped
                if (lastDayPagerState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    dayPagerIsSwiped = true
                }
                lastDayPagerState = state
            }
        })
    }

    fun setWeekViewPosition(startDate: DateTime, selectedDay: Int) {
        // Integer division groups days into weeks of seven, so day 9 falls on week page 1 and day
        // 6 on page 0.
        val weekPage = selectedDay / 7
        week_view.currentItem = weekPage
        week_view.selectDay(startDate.plusDays(selectedDay))
    }

    private fun loadData() {
        // The title comes straight from the extras on every start and is empty if the name is
        // absent.
        txt_nav_title.text = intent.extras?.getString(KEY_RESTO_NAME) ?: ""
        fetchLunchData(currentSiteId)
    }

    private fun fetchLunchData(customSiteId: String) {
        // The disposable is kept so that onStop can end this fetch.
        addDisposable(lunchService.fetchRestaurantsDataOfSite(customSiteId)
            .bindOnLifecycle(this)
            .filter { it.first.id == restaurantId }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The skeleton shows from subscription until completion. An error ends the stream
                // without running doOnComplete, and the error view is shown instead.
                showLoadingView(skeletonLoading, true)
            }
            .doOnComplete {
                showLoadingView(skeletonLoading, false)
            }
            .subscribe({
                initPager(it)
            }, {
                // Retry runs the same fetch again with the same site id and registers a new
                // disposable.
                showError(error_view, it, View.OnClickListener {
                    fetchLunchData(customSiteId)
                })
                ServiceProvider.get(LoggingService::class.java).log(this, it)
            })
        )
    }
}
