package co.novemberfive.android.ui.animation

import android.app.Activity
import android.transition.TransitionManager
import android.view.ViewGroup

object AnimationUtils {

    /** Animates the next layout changes of the activity's content. */
    @JvmStatic
    fun startTransition(activity: Activity) =
        TransitionManager.beginDelayedTransition(activity.findViewById<ViewGroup>(android.R.id.content))
}
