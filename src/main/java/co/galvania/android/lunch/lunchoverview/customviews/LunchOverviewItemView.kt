package co.galvania.android.lunch.lunchoverview.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem
import co.novemberfive.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.multiline.MultiLineItemModel
import co.galvania.android.core.components.list.multiline.MultiLineItemView
import co.galvania.android.lunch.R
import co.galvania.android.lunch.lunchoverview.model.LunchOverviewItemModel

class LunchOverviewItemView : LinearLayout, IBindableListViewItem<LunchOverviewItemModel> {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: LunchOverviewItemModel, position: Int) {
        this.findViewById<NoveTextView>(R.id.txt_title).text = model.restaurant.name
        // This takes the lowest-sorted foodstation that has at least one menu item, or null when
        // no foodstation has any.
        var menu = model.lunchData.filter { !it.second.isEmpty() }.sortedBy { it.first }.firstOrNull()

        // The last highlighted foodstation takes precedence over the sorted first one.
        for (highlighted in model.lunchData.filter { it.first.highlighted }) {
            // A highlighted foodstation may have an empty menu, which also shows the empty state.
            menu = highlighted
        }

        // Display either the first two menu items of the foodstation or a "Not available" message if there are none.
        if (menu == null || menu.second.isEmpty()) {
            this.findViewById<MultiLineItemView>(R.id.lst_menuItems).visibility = View.GONE
            this.findViewById<NoveTextView>(R.id.txt_emptystate).visibility = View.VISIBLE
            this.findViewById<NoveTextView>(R.id.txt_emptystate).text = resources.getString(R.string.module_lunchmenu_overview_item_unavailable)
        } else {
            this.findViewById<MultiLineItemView>(R.id.lst_menuItems).visibility = View.VISIBLE
            // At most two names are shown. With five items, only the first two appear; with one
            // item, the model's default for the third argument is used.
            this.findViewById<MultiLineItemView>(R.id.lst_menuItems).bind(
                    (if (menu.second.size > 1)
                        MultiLineItemModel(menu.first.name, menu.second.subList(0, 2).map { it.name }, 2)
                    else MultiLineItemModel(menu.first.name, menu.second.map { it.name })),
                    0)
            this.findViewById<NoveTextView>(R.id.txt_emptystate).visibility = View.GONE
        }
    }
}
