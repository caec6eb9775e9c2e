/*
 * SubHeader carries a section title, and SubHeaderView is a text view that shows that title when a
 * list binds it.
 */
package co.galvania.android.core.components.list.header.subheader

import android.content.Context
import android.util.AttributeSet
import co.galvania.android.core.components.ComponentModel
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem
import co.novemberfive.android.ui.widget.NoveTextView

/** A section title in a list. */
class SubHeader(val title: String) : ComponentModel()

class SubHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NoveTextView(context, attrs), IBindableListViewItem<SubHeader> {
    /**
     * Only the text changes on bind; this view does not apply the padding, background or click
     * settings the model inherits.
     */
    override fun bind(model: SubHeader, position: Int) {
        text = model.title
    }
}
