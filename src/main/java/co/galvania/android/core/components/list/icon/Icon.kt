/*
 * IconModel holds an image source, a tint resource and a padding. IconView sets all three on every
 * bind, so a recycled view keeps nothing from the model it showed before.
 */
package co.galvania.android.core.components.list.icon

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorRes
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.load
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.ui.widget.NoveImageView

/** An image with its tint (0: none) and padding in px. */
class IconModel(val source: ImageViewSource, @ColorRes val tintRes: Int, val padding: Int) : ComponentModel()

class IconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NoveImageView(context, attrs), IBindableListViewItem<IconModel> {
    override fun bind(model: IconModel, position: Int) {
        // The padding is used as pixels with no dp conversion, the same value on all four sides.
        setPadding(model.padding, model.padding, model.padding, model.padding)
        // A tintRes of 0 clears the tint list, so an untinted model doesn't keep the previous
        // model's tint.
        imageTintList = if (model.tintRes == 0) null else ColorStateList.valueOf(context.getSupportColor(model.tintRes))
        load(model.source)
    }
}
