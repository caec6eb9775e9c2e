/*
 * Base view for list components. bind casts the model to ComponentModel and lets it apply itself
 * to this view, ignoring models of any other type. addText appends a NoveTextView in a resource
 * colour, optionally bold.
 */
package co.galvania.android.core.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import co.galvania.android.core.components.ComponentModel
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.spencer.core.R
import co.novemberfive.android.ui.widget.NoveTextView

/** Base of the component views: a LinearLayout that applies a [ComponentModel] to itself on bind. */
open class CoreItemView<T> : LinearLayout, IBindableListViewItem<T> {

    /**
     * The four constructors match LinearLayout's, so the view can be built in code or inflated
     * from XML with style attributes.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * A model that is not a ComponentModel leaves the view unchanged; position is not used here.
     */
    override fun bind(model: T, position: Int) {
        (model as? ComponentModel)?.applyTo(this)
    }
}

/** Adds a line of text in the given colour. */
internal fun ViewGroup.addText(text: CharSequence, @ColorRes color: Int = R.color.text_primary, bold: Boolean = false) =
    addView(NoveTextView(context).also {
        it.text = text
        it.setTextColor(context.getSupportColor(color))
        // Keeps the current typeface family and only adds bold.
        if (bold) it.setTypeface(it.typeface, Typeface.BOLD)
    })
