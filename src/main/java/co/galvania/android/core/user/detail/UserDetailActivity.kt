/*
 * Opens a detail screen for one user. createIntent puts the UUID and the entry point's value into
 * the Intent extras. The lazy properties read them back when loadFragment runs, and it places a
 * UserDetailFragment built from both in the content frame.
 */
package co.galvania.android.core.user.detail

import android.content.Context
import android.content.Intent

import co.novemberfive.android.spencer.core.R
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics
import co.galvania.android.core.detail.DetailActivity

/**
 * Detail activity showing a single user, identified by its Spencer UUID.
 */
class UserDetailActivity : DetailActivity() {

    companion object {
        const val KEY_SPENCER_UUID = "SPENCERUUID"

        @JvmStatic
        @JvmOverloads
        fun createIntent(
            context: Context,
            spencerUuid: String,
            entryPoint: SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint = SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.OVERVIEW
        ): Intent {
            val intent = Intent(context, UserDetailActivity::class.java)
            intent.putExtra(KEY_SPENCER_UUID, spencerUuid)
            intent.putExtra("details", entryPoint.value)
            return intent
        }
    }

    private val spencerUUID by lazy { intent.getStringExtra(KEY_SPENCER_UUID) }
    /**
     * Falls back to OVERVIEW when the Intent has no "details" extra. Otherwise the string is
     * uppercased and matched against enum constant names, so "overview" gives OVERVIEW. A string
     * that names no constant makes valueOf throw IllegalArgumentException.
     */
    private val userDetailEntryPoint by lazy {
        val details = intent?.getStringExtra("details")
        if (details != null) {
            SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.valueOf(details.toUpperCase())
        } else {
            SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.OVERVIEW
        }
    }

    override fun getScreenName() = "user_detail"

    override fun loadFragment() {
        super.loadFragment()

        val fragment = UserDetailFragment.FragmentFactory.createFromSpencerUUID(spencerUUID, userDetailEntryPoint)
        // Closing the fragment finishes the activity.
        fragment.setCloseListener {
            finish()
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frm_content, fragment).commit()
    }
}
