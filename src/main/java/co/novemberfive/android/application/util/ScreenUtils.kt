package co.novemberfive.android.application.util

import android.content.Context
import android.util.TypedValue

object ScreenUtils {

    /** Density-independent pixels to pixels for this context's display. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
