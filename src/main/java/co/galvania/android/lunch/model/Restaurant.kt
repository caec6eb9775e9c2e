/*
 * Holds a restaurant with optional coordinates and links to its site and food stations, ordered by
 * sort position and then by name.
 */
package co.galvania.android.lunch.model

import co.galvania.android.core.api.data.HrefLink

data class Restaurant(
    val id: String,
    val name: String,
    val sort_position: Int,
    val latitude: Float?,
    val longitude: Float?,
    val site: HrefLink,
    val foodstations: List<HrefLink>
) : Comparable<Restaurant> {
    override fun compareTo(other: Restaurant): Int {
        return when {
            // Equal positions fall back to case-insensitive name order.
            this.sort_position == other.sort_position -> this.name.compareTo(other.name, true)
            else -> this.sort_position.compareTo(other.sort_position)
        }
    }
}
