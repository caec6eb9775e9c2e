/*
 * Binds a food station and its dishes into the layout's MultiLineItemView, with the station name
 * as the title and one line per dish name.
 */
package co.galvania.android.lunch.restaurantdetail.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import co.galvania.android.core.components.list.multiline.MultiLineItemModel
import co.galvania.android.core.components.list.multiline.MultiLineItemView
import co.galvania.android.lunch.R
import co.galvania.android.lunch.restaurantdetail.model.LunchDetailViewModel
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem

/**
 * A food station on the restaurant detail: its name over all of its dishes.
 */
class LunchDetailView : LinearLayout, IBindableListViewItem<LunchDetailViewModel> {
    /**
     * Both constructors only pass their arguments on. bind looks up a child with the id
     * lst_menuItems on every call, so that child must exist.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The dish count is passed as the line count, and the item position is always given as 0.
     */
    override fun bind(model: LunchDetailViewModel, position: Int) {
        findViewById<MultiLineItemView>(R.id.lst_menuItems).bind(
            MultiLineItemModel(model.foodstation.name, model.menuItems.map { it.name }, model.menuItems.size), 0
        )
    }
}
