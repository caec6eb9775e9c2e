/*
 * Wraps the menu item list returned by requestMenuItems under a data key.
 */
package co.galvania.android.lunch.api.responsemodels

import co.galvania.android.lunch.model.LunchMenuItem

data class LunchMenuItemsApiResponse(val data: List<LunchMenuItem>)
