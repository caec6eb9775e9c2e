/*
 * MultiLineItemView rebuilds its children on every bind: a bold title followed by at most maxLines
 * lines of text.
 */
package co.galvania.android.core.components.list.multiline

import android.content.Context
import android.util.AttributeSet
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.addText

/** A title over its first [maxLines] lines. */
class MultiLineItemModel(val title: String, val lines: List<String>, val maxLines: Int = lines.size) : ComponentModel()

class MultiLineItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CoreItemView<MultiLineItemModel>(context, attrs) {
    init {
        orientation = VERTICAL
    }

    override fun bind(model: MultiLineItemModel, position: Int) {
        super.bind(model, position)
        // Clearing first stops a recycled view from piling up rows from earlier binds.
        removeAllViews()
        addText(model.title, bold = true)
        // take caps the count: 5 lines with maxLines 3 shows the first three, 0 shows none, and a
        // negative value makes take throw.
        model.lines.take(model.maxLines).forEach { addText(it) }
    }
}
