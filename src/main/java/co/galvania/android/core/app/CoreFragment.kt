/*
 * Gives fragments access to the host CoreActivity and an RxJava container tied to the view's
 * lifetime.
 */
package co.galvania.android.core.app

import android.view.View
import androidx.fragment.app.Fragment
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.error.view.ErrorView
import io.reactivex.disposables.CompositeDisposable

abstract class CoreFragment : Fragment() {

    abstract val screenName: String

    /**
     * Null when detached or hosted by another activity type.
     */
    val coreActivity: CoreActivity?
        get() = activity as? CoreActivity

    /**
     * Cleared when the view goes, so no result reaches a view that is gone.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onDestroyView() {
        // clear, not dispose, so the container still accepts subscriptions once the view is
        // recreated.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    fun showLoadingView(skeleton: SkeletonViewGroup, show: Boolean) {
        skeleton.showLoadingView(show)
    }

    fun showError(errorView: ErrorView, t: Throwable, retry: View.OnClickListener) {
        errorView.showError(t, retry)
    }
}
