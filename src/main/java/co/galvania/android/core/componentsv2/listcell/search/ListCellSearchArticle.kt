/*
 * A search-result cell that sets its optional image, title, description and action icon by id on
 * every bind, after CoreItemView's own bind.
 */
package co.galvania.android.core.componentsv2.listcell.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.core.view.ImageView.load
import co.novemberfive.android.spencer.core.R

/** A search result: article image (optional), title, description and an action icon. */
class ListCellSearchArticleModel(
    val imageSource: ImageViewSource?,
    val title: String,
    val description: String,
    val actionImage: ImageViewStyle
) : ComponentModel()

class ListCellSearchArticleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CoreItemView<ListCellSearchArticleModel>(context, attrs) {
    override fun bind(model: ListCellSearchArticleModel, position: Int) {
        super.bind(model, position)
        findViewById<ImageView>(R.id.img_article).apply {
            // Visibility is set on every bind, so a recycled cell shows the image again after a
            // model without one.
            visibility = if (model.imageSource == null) View.GONE else View.VISIBLE
            // load receives the source even when it is null and the image is hidden.
            load(model.imageSource)
        }
        findViewById<TextView>(R.id.txt_article_title).text = model.title
        findViewById<TextView>(R.id.txt_article_description).text = model.description
        // The action icon is styled from the model's ImageViewStyle instead of being loaded from a
        // source.
        findViewById<ImageView>(R.id.img_article_action).applyStyle(model.actionImage)
    }
}
