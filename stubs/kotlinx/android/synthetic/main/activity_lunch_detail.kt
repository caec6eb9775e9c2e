// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for layout activity_lunch_detail.
package kotlinx.android.synthetic.main.activity_lunch_detail

import android.app.Activity
import android.widget.TextView
import co.galvania.android.core.components.calendar.week.CalendarWeekPager
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.lunch.R
import co.novemberfive.android.ui.widget.NoveViewPager

/**
 * Each access here runs findViewById again, whereas the plugin's generated accessors cache the
 * views they find for each activity.
 */
val Activity.pgr_list: NoveViewPager get() = findViewById(R.id.pgr_list)
val Activity.week_view: CalendarWeekPager get() = findViewById(R.id.week_view)
val Activity.txt_nav_title: TextView get() = findViewById(R.id.txt_nav_title)
val Activity.skeletonLoading: SkeletonViewGroup get() = findViewById(R.id.skeletonLoading)
val Activity.error_view: ErrorView get() = findViewById(R.id.error_view)
