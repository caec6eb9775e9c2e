/*
 * A skeleton image placeholder whose height can follow its measured width through a ratio read
 * from XML. The value -1 means no ratio was given, and then SkeletonView's measurement stands
 * unchanged.
 */
package co.galvania.android.core.components.skeleton.image

import android.content.Context
import android.util.AttributeSet

import co.novemberfive.android.spencer.core.R
import co.galvania.android.core.components.skeleton.SkeletonView

/**
 * Skeleton placeholder for an image; an optional ratio sets the height from the measured width.
 */
class SkeletonImageView : SkeletonView {

    private var ratio: Float

    constructor(context: Context?) : super(context) {
        this.ratio = -1f
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.ratio = -1f

        loadAttributes(attrs!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.ratio = -1f

        loadAttributes(attrs!!)
    }

    private fun loadAttributes(attrs: AttributeSet) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.SkeletonImageView, 0, 0).apply {
            this@SkeletonImageView.ratio = getFloat(R.styleable.SkeletonImageView_ratio, -1f)
            recycle()
        }
    }

    /**
     * With a ratio set, the parent's height spec is ignored: width 300 and ratio 0.5 give height
     * 150. The product is truncated, so width 301 also gives 150.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (this.ratio != -1f) {
            setMeasuredDimension(measuredWidth, (measuredWidth * this.ratio).toInt())
        }
    }
}
