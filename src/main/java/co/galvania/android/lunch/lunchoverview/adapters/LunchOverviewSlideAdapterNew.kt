/*
 * Pages through consecutive days, one fragment per day; the date list is built once and indexed by
 * pager position, so getItem and getCount stay in step.
 */
package co.galvania.android.lunch.lunchoverview.adapters

import co.galvania.android.core.sites.model.Site
import co.galvania.android.lunch.lunchoverview.fragments.LunchOverviewFragment
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.Restaurant
import co.galvania.android.lunch.restaurantdetail.fragments.RestaurantDetailFragment
import org.joda.time.DateTime
import org.joda.time.Days

/**
 * Shows one slide per day from [startDate] to [endDate]: a [RestaurantDetailFragment] when there is a single
 * restaurant, otherwise a [LunchOverviewFragment].
 */
class LunchOverviewSlideAdapterNew(
    fm: androidx.fragment.app.FragmentManager,
    startDate: DateTime,
    endDate: DateTime,
    private val site: Site,
    private val restaurants: Map<Restaurant, List<Foodstation>>) : androidx.fragment.app.FragmentPagerAdapter(fm) {

    /**
     * Both ends count: daysBetween of 2 gives range 0..2, so three dates; an end before the start
     * gives an empty range and no pages.
     */
    private val dates = (0..Days.daysBetween(startDate, endDate).days).map { startDate.plusDays(it) }

    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        // With exactly one restaurant its foodstations are passed directly; an empty map also goes
        // to the overview branch.
        return if (restaurants.size == 1) { // show RestaurantDetail
            val r = restaurants.entries.first()
            RestaurantDetailFragment.FragmentFactory.create(dates[position], site.id, r.key.id, r.key.name, r.value)
        } else { // show LunchOverview
            LunchOverviewFragment.FragmentFactory.create(dates[position], site.id, restaurants)
        }
    }

    override fun getCount(): Int {
        return dates.size
    }

}
