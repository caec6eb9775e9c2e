/*
 * Menu item detail payload. The foodstation field holds an HrefLink to the item's station rather
 * than the station's details.
 */
package co.galvania.android.lunch.api.responsemodels

import co.galvania.android.core.api.data.HrefLink

import org.joda.time.DateTime

data class MenuItemDetailApiResponse(
        val id: String,
        val name: String,
        val date: DateTime,
        val latitude: Float,
        val longitude: Float,
        val foodstation: HrefLink
)
