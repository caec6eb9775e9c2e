/*
 * Shows the loader while SessionStarter runs, then swaps to the dashboard, or shows an error with
 * a retry that runs it all again.
 */
package co.galvania.android.core.app

import android.os.Bundle
import android.view.View
import co.galvania.android.core.api.session.SessionStarter
import co.galvania.android.core.dashboard.BaseDashboardActivity
import co.galvania.android.core.error.view.ErrorView
import co.novemberfive.android.spencer.core.R
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The launcher: starts the session (sign-in, the user, the configs), then opens the dashboard with
 * the link the app was opened with.
 */
class LaunchActivity : CoreActivity() {

    override fun getScreenName() = "screen_launch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        start()
    }

    private fun start() {
        showLoading()
        SessionStarter.start()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                // Passes the launch intent's data URI as a string, null when the app was opened
                // without one; finish keeps this screen off the back stack.
                startActivity(BaseDashboardActivity.create(this, intent.dataString))
                finish()
            }, {
                hideLoading()
                showError(findViewById<ErrorView>(R.id.error_view), it, View.OnClickListener { start() })
            })
    }
}
