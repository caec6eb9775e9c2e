/*
 * Fills a lunch card with the config's title, optional location, up to two dishes and a button
 * label, and makes the button open a lunch detail route. Everything shown comes from
 * model.parsedConfig. The click handler uses a date range and a day position that are computed
 * once per bind and captured in the closure. The injected services supply the week count, build
 * the route URI and perform the navigation.
 */
package co.galvania.android.lunch.lunchspecials.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import co.novemberfive.android.ui.widget.NoveButton
import co.novemberfive.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.multiline.MultiLineItemModel
import co.galvania.android.core.components.list.multiline.MultiLineItemView
import co.galvania.android.lunch.LunchService
import co.galvania.android.lunch.R
import com.appstrakt.android.spencer.core.data.card.view.SpencerCardView
import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.appstrakt.android.spencer.core.utils.GsonParser
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.Days
import org.koin.core.KoinComponent
import org.koin.core.inject

class LunchCardView : SpencerCardView<LunchCard>, KoinComponent {
    /**
     * The three services are resolved lazily through Koin, which this class can do because it
     * implements KoinComponent.
     */
    private val lunchService: LunchService by inject()
    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val routeManager: RouteManager by inject()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, deffStyleAttr: Int) : super(context, attrs, deffStyleAttr)

    override fun bind(model: LunchCard, position: Int) {
        super.bind(model, position)
        findViewById<NoveTextView>(R.id.txt_title).text = model.parsedConfig?.title

        // The location row is hidden with GONE, not INVISIBLE, so a card without a location takes
        // no space for it.
        if (model.parsedConfig?.location != null) {
            findViewById<NoveTextView>(R.id.txt_location).text = model.parsedConfig?.location
            findViewById<LinearLayout>(R.id.container_location).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.container_location).visibility = View.GONE
        }


        // With more than one dish, only the first two are passed along with the value 2. For
        // example, five dishes give dishes 0 and 1, while a single dish is passed as a full list.
        findViewById<MultiLineItemView>(R.id.lst_menuItems).bind(
            if (model.parsedConfig?.dishes!!.size > 1) MultiLineItemModel(
                model.parsedConfig?.barType!!, model.parsedConfig?.dishes!!.subList(0, 2), 2
            )
            else MultiLineItemModel(model.parsedConfig?.barType!!, model.parsedConfig?.dishes!!),
            0
        )

        findViewById<NoveButton>(R.id.btn_see_menu).text = model.parsedConfig?.buttonTxt

        // Menu range starts on Monday of the current week and spans the configured number of weeks
        val startDate = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay()
        // For example, with a week count of 2, a start on Monday the 1st gives an end of Sunday
        // the 14th.
        val endDate = startDate.plusWeeks(lunchService.numberOfWeeksFromConfig).minusDays(1)
        // This is today's offset from that Monday, such as 2 on a Wednesday or 6 on a Sunday.
        val datePosition = Days.daysBetween(startDate, DateTime.now()).days

        findViewById<NoveButton>(R.id.btn_see_menu).setOnClickListener {
            // Without a coreActivity the click does nothing.
            if (coreActivity != null) {
                spencerUriBuilder.clear().setPath("module_lunchmenu/lunch_detail")
                        .setParam("resto_id", model.parsedConfig?.restaurantId!!)
                        .setParam("resto_name", model.parsedConfig?.restaurantName!!)
                        .setParam("site_id", model.parsedConfig?.siteId)
                        .setParam("KEY_START_DATE", GsonParser.singleton.GsonDataToString(startDate))
                        .setParam("KEY_END_DATE", GsonParser.singleton.GsonDataToString(endDate))
                        .setParam("KEY_POSITION", datePosition.toString())

                routeManager.navigate(coreActivity, spencerUriBuilder.build())
            }
        }
    }
}
