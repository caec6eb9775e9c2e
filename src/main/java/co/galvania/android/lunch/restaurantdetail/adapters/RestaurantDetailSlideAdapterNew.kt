/*
 * Pages through one restaurant's details, one fragment per day over a date range. The day list is
 * built once at construction; each page position indexes it, and every page gets the same site,
 * restaurant and food station list.
 */
package co.galvania.android.lunch.restaurantdetail.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.Restaurant
import co.galvania.android.lunch.restaurantdetail.fragments.RestaurantDetailFragment
import org.joda.time.DateTime
import org.joda.time.Days

class RestaurantDetailSlideAdapterNew(
        fm: FragmentManager,
        startDate: DateTime,
        endDate: DateTime,
        private val siteId: String,
        private val restaurant: Restaurant,
        private val foodstations: List<Foodstation>
) : FragmentStatePagerAdapter(fm) {

    private val dates: List<DateTime>

    init {
        // One page per day, from startDate through endDate inclusive.
        val days = Days.daysBetween(startDate, endDate).days
        // Days counts whole days, so dates three days apart give four pages; an end before the
        // start gives none.
        dates = (0..days).map { startDate.plusDays(it) }
    }

    /**
     * position must be below getCount, as it indexes dates directly.
     */
    override fun getItem(position: Int): Fragment {
        return RestaurantDetailFragment.FragmentFactory.create(
            dates[position],
            siteId,
            restaurant.id,
            restaurant.name,
            foodstations)
    }

    override fun getCount(): Int {
        return dates.size
    }
}
