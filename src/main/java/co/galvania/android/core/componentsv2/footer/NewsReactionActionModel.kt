package co.galvania.android.core.componentsv2.footer

import android.view.View

import co.novemberfive.android.spencer.core.R
import co.novemberfive.android.ui.widget.NoveImageView
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

/**
 * ComponentModel for [NewsReactionActionView]
 */
data class NewsReactionActionModel(
    val btnLeftImg: ImageViewStyle?,
    val btnLeftTitle: String,
    val btnLeftListener: ((v: NoveImageView) -> Unit)?,
    val btnLeftTouchListener: View.OnTouchListener?,
    val btnLeftColor: Int,

    val summaryCount: Int,
    val summaryImages: List<ImageViewSource>,

    val showExplainer: Boolean
) : ComponentModel(
    backgroundColorRes = R.color.neutral_6
)
