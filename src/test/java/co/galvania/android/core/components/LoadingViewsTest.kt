/*
 * Checks the loading views of CoreActivity. The Lottie loader must animate only while it is
 * visible and attached. A skeleton group shown as a loading view must measure its inflated
 * children to fixed sizes and hide as GONE.
 */
package co.galvania.android.core.components

import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import co.galvania.android.AppTest
import co.galvania.android.core.animation.SpencerLoaderView
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.components.skeleton.image.SkeletonImageView
import co.novemberfive.android.spencer.core.R
import com.airbnb.lottie.LottieTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.Executor

class LoadingViewsTest : AppTest() {

    @Test
    fun loaderPlaysOnlyWhileVisibleAndAttached() {
        // Spinners load their composition at once: a Lottie thread's reply would wait on the main looper behind the
        // sync barrier of the layout pass that adding the loader schedules, which the paused choreographer never runs.
        val executor = LottieTask.EXECUTOR
        // A direct executor loads Lottie compositions on the calling thread. The original executor
        // is put back in finally, so later tests keep it.
        LottieTask.EXECUTOR = Executor(Runnable::run)
        try {
            val activity = launcher() as CoreActivity
            // Calls the hidden handleAppVisibility on the parent of the decor view by reflection,
            // with true, so the window counts as visible to the app.
            ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "handleAppVisibility",
                ClassParameter.from(Boolean::class.javaPrimitiveType, true))
            settle(100)
            ShadowChoreographer.setPaused(true) // an endless animation in a shown window would keep idle() running
            activity.showLoading()
            val loader = activity.findViewById<SpencerLoaderView>(R.id.loader)
            assertTrue(loader.isAnimating)
            // Hiding the loader must stop the animation, and showing it again must restart it
            // without another showLoading.
            loader.visibility = View.GONE
            assertFalse(loader.isAnimating)
            loader.visibility = View.VISIBLE
            assertTrue(loader.isAnimating)
            // hideLoading stops the animation of the same loader view found earlier.
            activity.hideLoading()
            assertFalse(loader.isAnimating)
        } finally {
            LottieTask.EXECUTOR = executor
        }
    }

    @Test
    fun skeletonWrapsChildrenAndImageFollowsRatio() {
        val activity = launcher() as CoreActivity
        // attachToRoot is false: the content frame only supplies layout params, and
        // showLoadingView places the skeleton.
        val skeleton = activity.layoutInflater.inflate(R.layout.lunch_skeleton,
            activity.findViewById<ViewGroup>(android.R.id.content), false) as SkeletonViewGroup
        activity.showLoadingView(skeleton, true)
        // An exact 400 by 800 measure pass sizes the children without a full layout.
        skeleton.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(800, EXACTLY))
        val list = skeleton.getChildAt(0) as ViewGroup
        assertEquals(1, skeleton.childCount)
        // The skeleton keeps a single list child with top padding 8 and three children, and it is
        // visible while shown.
        assertEquals(listOf(8, 3, View.VISIBLE), listOf(list.paddingTop, list.childCount, skeleton.visibility))
        // The image child's height is set from the 400 px width. For this layout it must come out
        // at 92.
        assertEquals(92, (list.getChildAt(1) as SkeletonImageView).measuredHeight)
        // Passing false hides the skeleton as GONE.
        activity.showLoadingView(skeleton, false)
        assertEquals(View.GONE, skeleton.visibility)
    }
}
