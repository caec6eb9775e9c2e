/*
 * Wraps placeholder children declared in XML in a shimmering frame. After inflation it moves every
 * child into one vertical LinearLayout that fills the frame and pads it top and bottom by
 * desiredPadding. The constructor reads that padding from attributes, so it is already set when
 * onFinishInflate builds the container. showLoadingView then starts or stops the shimmer and
 * toggles visibility.
 */
package co.galvania.android.core.components.skeleton

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import co.novemberfive.android.application.util.ScreenUtils
import co.novemberfive.android.kotlin.getSupportColor
import co.novemberfive.android.kotlin.iterator
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.spencer.core.R

import io.supercharge.shimmerlayout.ShimmerLayout

/**
 * Skeleton placeholder for [ViewGroup]'s like Linear Layout.
 */
class SkeletonViewGroup : ShimmerLayout {

    /**
     * Vertical padding in pixels for the inner container. It stays 0 when the view is built
     * without attributes or when setListPadding is false.
     */
    var desiredPadding: Int = 0

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(context!!, attrs!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(context!!, attrs!!)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        setShimmerColor(context.getSupportColor(R.color.shimmer_animation))
        background = context.getDrawable(R.color.neutral_6)

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        // The children are copied out before removal, so the loop never runs over a group that is
        // shrinking.
        val children: MutableList<View> = mutableListOf()
        for (child in this) {
            children.add(child)
        }

        // This removes the children without requesting a layout pass. Each child is then re-added
        // with its own layout params.
        removeAllViewsInLayout()
        children.forEach {
            container.addView(it, it.layoutParams)
        }

        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        container.setPadding(0, desiredPadding, 0, desiredPadding)
        addView(container, layoutParams)
    }

    fun loadAttributes(ctx: Context, attrs: AttributeSet) {
        ctx.theme.obtainStyledAttributes(attrs, R.styleable.SkeletonViewGroup, 0, 0).apply {
            try {
                // The attribute defaults to true, so the 8dp padding applies unless setListPadding
                // is explicitly false. recycle sits in finally, so it runs even if reading fails.
                if (getBoolean(R.styleable.SkeletonViewGroup_setListPadding, true)) {
                    desiredPadding = ScreenUtils.dp2px(context, 8f).toInt()
                }
            } finally {
                recycle()
            }
        }
    }

    /**
     * An exception thrown while drawing children is logged through LoggingService instead of
     * propagating.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        try {
            super.dispatchDraw(canvas)
        } catch (ex: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, ex)
        }
    }

    /**
     * true starts the shimmer and shows the view. false stops it and removes the view from layout
     * with GONE.
     */
    fun showLoadingView(show: Boolean) {
        if (show) {
            startShimmerAnimation()
            visibility = View.VISIBLE
        } else {
            stopShimmerAnimation()
            visibility = View.GONE
        }
    }
}
