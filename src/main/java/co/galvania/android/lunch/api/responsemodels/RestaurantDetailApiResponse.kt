/*
 * Carries one restaurant's API detail: id, name, sort order, optional coordinates, and links to
 * its site and food stations.
 */
package co.galvania.android.lunch.api.responsemodels

import co.galvania.android.core.api.data.HrefLink

data class RestaurantDetailApiResponse(
    val id : String,
    val name : String,
    val sort_position : Int,
    val latitude : Float?,
    val longitude : Float?,
    val site : HrefLink,
    val food_stations : List<HrefLink>
)
