/*
 * Opens a detail screen for a single site. createIntent stores the site id in the Intent extras,
 * and loadFragment reads it back and shows a SiteDetailFragment for it in the content frame.
 */
package co.galvania.android.core.sites.detail

import android.content.Context
import android.content.Intent

import co.novemberfive.android.spencer.core.R
import co.galvania.android.core.detail.DetailActivity

class SiteDetailActivity : DetailActivity() {

    companion object {
        const val KEY_SITE_ID = "SITE_ID"

        fun createIntent(context: Context, siteId: String): Intent {
            val intent = Intent(context, SiteDetailActivity::class.java)
            intent.putExtra(KEY_SITE_ID, siteId)
            return intent
        }
    }

    /**
     * Read lazily on first use, after the activity has its Intent; getStringExtra gives null if
     * the extra is missing.
     */
    private val siteId by lazy { intent.getStringExtra(KEY_SITE_ID) }

    override fun getScreenName() = "site_detail"

    override fun loadFragment() {
        super.loadFragment()

        val fragment: SiteDetailFragment = SiteDetailFragment.FragmentFactory.create(siteId)
        // Closing the fragment finishes the whole activity.
        fragment.setCloseListener {
            finish()
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frm_content, fragment).commit()
    }
}
