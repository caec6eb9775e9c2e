/*
 * Data model for the lunch overview, pairing a restaurant with its food stations and their menu
 * items.
 */
package co.galvania.android.lunch.lunchoverview.model

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.lunch.model.Foodstation
import co.galvania.android.lunch.model.LunchMenuItem
import co.galvania.android.lunch.model.Restaurant

/**
 * The restaurant and lunch data pair is also handed to the ComponentModel constructor.
 */
data class LunchOverviewItemModel(val restaurant: Restaurant, val lunchData: List<Pair<Foodstation, List<LunchMenuItem>>>) : ComponentModel(restaurant to lunchData)
