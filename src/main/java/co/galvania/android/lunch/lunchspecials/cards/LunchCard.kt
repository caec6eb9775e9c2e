/*
 * Turns a LunchCardConfig into card components: a header showing the lunch icon, the card's
 * creation date, the title and an optional location, then a top label with the bar type and dish
 * text, then a single-button footer. Tapping the button builds a date range that starts today's
 * week and spans the lunch service's configured number of weeks. It then routes to the lunch
 * detail path with the restaurant, site, range and today's offset as parameters. The service, URI
 * builder and route manager come from Koin injection.
 */
package co.galvania.android.lunch.lunchspecials.cards

import android.content.Context

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.list.toplabel.TopLabelModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.utils.withFirstDayOfWeek
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.lunch.LunchService
import co.galvania.android.lunch.R

import com.appstrakt.android.spencer.core.data.card.SpencerTemplateCard
import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.appstrakt.android.spencer.core.utils.GsonParser

import org.joda.time.DateTime
import org.joda.time.Days
import org.koin.core.inject

class LunchCard : SpencerTemplateCard<LunchCardConfig> {

    constructor() : super()

    /**
     * Tags the card with CARD_TYPE.
     */
    constructor(config: LunchCardConfig) : super(CARD_TYPE, config)

    private val lunchService: LunchService by inject()
    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val routeManager: RouteManager by inject()

    /**
     * listOfNotNull drops any null entry from the resulting list.
     */
    override fun createCardComponents(context: Context, model: LunchCardConfig, position: Int): List<ComponentModel> = listOfNotNull(
            CardCellHeaderModelNew.withUpdatedDate(
                    ImageViewStyle(R.drawable.ico_lunch, R.color.icons),
                    DateTime(creationDate),
                    model.title,
                    model.location,
                    model.location?.let { ImageViewStyle(R.drawable.ico_location_small, R.color.icons) }),
            if (model.dishes.size > 1) {
                // With more than one dish, only the first is shown; for example, ["Soup", "Pasta"]
                // becomes "Soup".
                TopLabelModel(model.barType, model.dishes.subList(0, 1).joinToString("\n"))
            } else {
                TopLabelModel(model.barType, model.dishes.joinToString("\n"))
            },
            CardCellFooterModel.singleButton(model.buttonTxt) { openMenu(context, model, position) })

    private fun openMenu(context: Context, model: LunchCardConfig, position: Int) {
        val startDate = DateTime.now().withFirstDayOfWeek().withTimeAtStartOfDay()
        // The end is the last day of the range, so two weeks from a Monday ends on the second
        // Sunday.
        val endDate = startDate.plusWeeks(lunchService.numberOfWeeksFromConfig).minusDays(1)
        // Offset of today from the start of the shown range
        val index = Days.daysBetween(startDate, DateTime.now()).days

        // If the context does not resolve to a core activity, nothing happens.
        context.asCoreActivity()?.let {
            // The builder is a shared injected instance, so it is cleared first to keep parameters
            // from earlier taps out.
            spencerUriBuilder.clear()
                    .setPath("module_lunchmenu/lunch_detail")
                    .setParam("resto_id", model.restaurantId)
                    .setParam("resto_name", model.restaurantName)
                    .setParam("site_id", model.siteId)
                    .setParam("KEY_START_DATE", GsonParser.singleton.GsonDataToString(startDate))
                    .setParam("KEY_END_DATE", GsonParser.singleton.GsonDataToString(endDate))
                    .setParam("KEY_POSITION", index.toString())

            routeManager.navigate(it, spencerUriBuilder.build())
        }
    }

    companion object {
        const val CARD_TYPE = "card_lunch"
    }
}
