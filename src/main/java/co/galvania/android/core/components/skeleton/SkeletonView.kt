/*
 * A rounded grey placeholder view. It has three constructors so it can be created in code,
 * inflated from XML or given a style attribute by subclasses.
 */
package co.galvania.android.core.components.skeleton

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import co.novemberfive.android.application.util.ScreenUtils
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.spencer.core.R

/** A grey rounded shape standing for content while it loads. */
open class SkeletonView : View {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Kotlin runs init after whichever super constructor ran, so this background replaces any
        // background set through XML attributes: 4dp corners in the skeleton_shape colour.
        background = GradientDrawable().apply {
            cornerRadius = ScreenUtils.dp2px(context, 4f)
            setColor(context.getSupportColor(R.color.skeleton_shape))
        }
    }
}
