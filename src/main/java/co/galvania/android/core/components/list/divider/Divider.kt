/*
 * DividerModel holds a side inset in dp. DividerView converts it to pixels on bind and draws a
 * filled rectangle in the divider colour across the view's full height.
 */
package co.galvania.android.core.components.list.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import co.galvania.android.core.components.ComponentModel
import co.novemberfive.android.application.util.ScreenUtils
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.spencer.core.R

/** A divider line, inset [spacing] dp on both sides. */
class DividerModel(val spacing: Float = 0f) : ComponentModel()

class DividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), IBindableListViewItem<DividerModel> {
    private val paint = Paint().apply { color = context.getSupportColor(R.color.divider) }
    private var inset = 0f

    override fun bind(model: DividerModel, position: Int) {
        // dp2px converts the inset for this screen's density; invalidate makes the new inset
        // appear at the next draw.
        inset = ScreenUtils.dp2px(context, model.spacing)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The line is as thick as the view is high. For example, a 360px-wide view with a 16px
        // inset fills from x 16 to x 344.
        canvas.drawRect(inset, 0f, width - inset, height.toFloat(), paint)
    }
}
