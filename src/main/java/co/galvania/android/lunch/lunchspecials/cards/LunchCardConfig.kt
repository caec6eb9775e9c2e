/*
 * Builds the display settings for one lunch card from a site, a restaurant and one food station
 * with its menu items. The companion factory reads localized strings from the Context, picks the
 * single- or multi-restaurant title, and decides whether the site name is shown.
 */
package co.galvania.android.lunch.lunchspecials.cards

import android.content.Context
import co.galvania.android.core.sites.model.Site
import co.galvania.android.lunch.R
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.LunchMenuItem
import co.galvania.android.lunch.model.Restaurant

/**
 * location holds the site name only when requested and is otherwise null; id and restaurantId both
 * carry the restaurant's id.
 */
data class LunchCardConfig constructor (
    val id: String,
    val title: String,
    val location: String?,

    val barType: String,
    val dishes: List<String>,
    val buttonTxt: String,

    val restaurantId: String,
    val restaurantName: String,
    val siteId: String
) {
    companion object {
        @JvmStatic
        fun createCardFromLunchItem(
            context: Context,
            shouldShowSiteOnCard: Boolean,
            cardData: Triple<Site, Restaurant, Pair<Foodstation, List<LunchMenuItem>>>,
            showSite: Boolean,
            showRestaurant: Boolean
        ): LunchCardConfig {
            val title = context.getString(R.string.module_lunchmenu_card_today_single_resto_title)
            val barType = cardData.third.first.name
            // Dishes keep the input order, and an empty item list gives an empty list.
            val dishes = cardData.third.second.map { it.name }

            val id = cardData.second.id
            val restaurantName = cardData.second.name
            var siteName: String? = null
            var titleToShow = title


            // Either flag is enough to show the site name.
            if (shouldShowSiteOnCard || showSite) siteName = cardData.first.name
            if (showRestaurant) {
                val restaurantTitle = context.getString(R.string.module_lunchmenu_card_today_multi_resto_title)
                // The placeholder is replaced literally, so a string without it leaves the title
                // unchanged.
                titleToShow = restaurantTitle.replace("{{restaurant_name}}", restaurantName)
            }

            val buttonTxt = context.getString(R.string.module_lunchmenu_card_today_full_menu_action)
            val siteId = cardData.first.id

            return LunchCardConfig(
                id, titleToShow, siteName, barType, dishes, buttonTxt,
                restaurantId = id, restaurantName = restaurantName, siteId = siteId
            )
        }
    }
}
