package co.galvania.android.core.dashboard.menu

import android.net.Uri

/**
 * A module's entry in the dashboard menu; a tap opens [menuItemSearchUri].
 */
class MenuListItem(
    val iconRes: Int,
    val iconName: String,
    val menuItemTitleResource: Int,
    menuItemDetailResource: Int,
    searchKeywords: MenuListItemKeyword,
    menuItemSearchResultResource: Int,
    val menuItemSearchUri: Uri,
    val analyticsName: String
) {
    val identifier: String
        get() = analyticsName

    val title: Int
        get() = menuItemTitleResource
}

/**
 * The string of search keywords that find a menu item.
 */
class MenuListItemKeyword(val keywordsResource: Int)
