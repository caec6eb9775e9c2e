package co.galvania.android.core.components.list.toplabel

import android.content.Context
import android.util.AttributeSet
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.addText
import co.novemberfive.android.spencer.core.R

/** A small [label] above a [text]. */
class TopLabelModel(val label: String, val text: String) : ComponentModel()

class TopLabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CoreItemView<TopLabelModel>(context, attrs) {
    override fun bind(model: TopLabelModel, position: Int) {
        super.bind(model, position)
        removeAllViews()
        addText(model.label, R.color.text_secondary)
        addText(model.text)
    }
}
