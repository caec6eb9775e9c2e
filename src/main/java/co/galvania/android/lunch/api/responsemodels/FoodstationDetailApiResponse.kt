/*
 * Food station detail payload. The snake_case property names mirror the JSON keys, and menu_items
 * may be null.
 */
package co.galvania.android.lunch.api.responsemodels

import co.galvania.android.lunch.model.LunchMenuItem

data class FoodstationDetailApiResponse(
        val id: String,
        val name: String,
        val sort_position: Int,
        val latitude: Float,
        val longitude: Float,
        val menu_items: List<LunchMenuItem>?,
        val highlighted: Boolean
)
