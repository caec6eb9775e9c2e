/*
 * A pager where each page is a row of seven day cells, built from firstDay plus the page's number
 * of weeks. bind sets firstDay, the page count and the listener, and installs a new adapter. Taps
 * and user swipes both go through pick, which stores the selection, restyles the cells and calls
 * the listener. selectDay only restyles. Each cell keeps its DateTime in its tag, and style
 * compares that with the selection.
 */
package co.galvania.android.core.components.calendar.week

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import co.galvania.android.core.utils.withFirstDayOfWeek
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.kotlin.iterator
import co.novemberfive.android.spencer.core.R
import co.novemberfive.android.ui.widget.NoveTextView
import org.joda.time.DateTime
import org.joda.time.LocalDate

/** A pager of weeks, Monday to Sunday, one tappable cell a day; the selected day is highlighted. */
class CalendarWeekPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    class Day(val date: DateTime)

    /**
     * Starts at midnight on the first day of the current week and stays there until bind replaces
     * it.
     */
    private var firstDay = DateTime.now().withFirstDayOfWeek().withTimeAtStartOfDay()
    private var weeks = 0
    private var onDay: (Day) -> Unit = {}
    /**
     * Null means no day is selected, so no cell is highlighted.
     */
    private var selected: LocalDate? = null

    init {
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Stays true from the start of a drag through settling and is reset only at idle,
            // because onPageSelected arrives before the idle state. Pages changed by code without
            // a drag therefore pick nothing.
            private var dragged = false

            override fun onPageScrollStateChanged(state: Int) {
                if (state == SCROLL_STATE_DRAGGING) dragged = true else if (state == SCROLL_STATE_IDLE) dragged = false
            }

            // A week swiped by the user picks the same weekday in it, so the day pages follow.
            override fun onPageSelected(position: Int) {
                // For example, if Wednesday (dayOfWeek 3) is selected, swiping to page 2 picks
                // firstDay plus 2 weeks plus 2 days. With no selection it picks the week's first
                // day.
                if (dragged) pick(firstDay.plusWeeks(position).plusDays((selected?.dayOfWeek ?: 1) - 1))
            }
        })
    }

    /**
     * Shows the week of [start] with [weeksBack] weeks before it and [weeksAhead] after it; page 0
     * is the first of them. [onDay] gets each day the user picks.
     */
    fun bind(start: DateTime, weeksAhead: Int, weeksBack: Int, onDay: (Day) -> Unit) {
        // For example, with weeksBack 2, firstDay is the start of the week two weeks before
        // start's week, so start's week is page 2. bind does not change the current page.
        firstDay = start.withFirstDayOfWeek().withTimeAtStartOfDay().minusWeeks(weeksBack)
        weeks = weeksBack + weeksAhead + 1
        this.onDay = onDay
        // A new adapter makes the pager rebuild its pages from the new firstDay and weeks.
        adapter = WeekAdapter()
    }

    /** Highlights [date]; the day listener is not called. */
    fun selectDay(date: DateTime) {
        selected = date.toLocalDate()
        // Only the pages the pager holds now are restyled; pages created later are styled in
        // instantiateItem. Every child page is taken to be a ViewGroup of TextViews.
        for (page in this) for (cell in page as ViewGroup) style(cell as TextView)
    }

    private fun pick(date: DateTime) {
        selectDay(date)
        onDay(Day(date))
    }

    private fun style(cell: TextView) {
        // The check compares calendar dates only, so the time of day in the tag or the selection
        // has no effect.
        val on = (cell.tag as DateTime).toLocalDate() == selected
        cell.setBackgroundColor(if (on) context.getSupportColor(R.color.accent) else Color.TRANSPARENT)
        cell.setTextColor(context.getSupportColor(if (on) R.color.text_on_accent else R.color.text_primary))
    }

    private inner class WeekAdapter : PagerAdapter() {
        override fun getCount() = weeks

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        /**
         * Cell i of a page is firstDay plus position weeks plus i days. A width of 0 with weight 1
         * gives all seven cells the same width.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any = LinearLayout(context).apply {
            for (i in 0 until 7) {
                val date = firstDay.plusWeeks(position).plusDays(i)
                addView(NoveTextView(context).apply {
                    tag = date
                    gravity = Gravity.CENTER
                    text = "${date.dayOfWeek().asShortText}\n${date.dayOfMonth}"
                    setOnClickListener { pick(date) }
                    style(this)
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            }
            container.addView(this)
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }
}
