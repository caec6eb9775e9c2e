/*
 * Shows a looping Lottie spinner that chooses a light or dark asset from an XML attribute and
 * plays only while it is visible and attached. The constructors read the attribute,
 * onFinishInflate loads the asset, and the visibility and attach callbacks start or pause
 * playback.
 */
package co.galvania.android.core.animation

import android.content.Context
import android.util.AttributeSet
import co.novemberfive.android.spencer.core.R
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

class SpencerLoaderView : LottieAnimationView {

    /**
     * Stays null with the one-argument constructor, since no attributes are read then.
     */
    private var animationAssetFileName: String? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // The non-null assertions throw if either argument is null; XML inflation supplies both.
        loadAttributes(context!!, attrs!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(context!!, attrs!!)
    }

    private fun loadAttributes(ctx: Context, attrs: AttributeSet) {
        val arr = ctx.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SpencerLoaderView,
            0,
            0
        )
        try {
            animationAssetFileName = arr.getString(R.styleable.SpencerLoaderView_type)
            // "1" picks the light asset, and any other value, including a missing attribute
            // (null), picks the dark one.
            animationAssetFileName = when (animationAssetFileName) {
                "1" -> "ani_spinner_light.json"
                else -> "ani_spinner_dark.json"
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading it throws.
            arr.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs only for views inflated from XML, so views built in code never load
        // an animation here.
        loadAnimator()
    }

    private fun loadAnimator() {
        setAnimation(animationAssetFileName)
        enableMergePathsForKitKatAndAbove(true)
        repeatMode = LottieDrawable.RESTART
        repeatCount = LottieDrawable.INFINITE
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Both INVISIBLE and GONE pause playback, and pausing keeps the current frame instead of
        // resetting it.
        if (visibility != VISIBLE) {
            stopAnimation()
        } else {
            startAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Paused on detach; onAttachedToWindow resumes playback only if the view is visible.
        stopAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == VISIBLE) {
            startAnimation()
        }
    }

    fun startAnimation() = playAnimation()

    fun stopAnimation() = pauseAnimation()
}
