package co.galvania.android.core.componentsv2.listcell.basic

import android.content.Context
import android.util.AttributeSet
import co.galvania.android.core.components.ComponentModel
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem
import co.novemberfive.android.ui.widget.NoveTextView

/** A cell with one line of text. */
class ListCellBasicModel(val title: String) : ComponentModel()

class ListCellBasicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NoveTextView(context, attrs), IBindableListViewItem<ListCellBasicModel> {
    override fun bind(model: ListCellBasicModel, position: Int) {
        model.applyTo(this)
        text = model.title
    }
}
