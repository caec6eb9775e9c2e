package co.galvania.android.lunch.restaurantdetail.model

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.LunchMenuItem

/**
 * One food station of a restaurant with its dishes of the day.
 */
data class LunchDetailViewModel(val foodstation: Foodstation, val menuItems: List<LunchMenuItem>) : ComponentModel(foodstation to menuItems)
