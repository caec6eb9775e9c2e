package co.galvania.android.core.detail

import android.os.Bundle
import co.galvania.android.core.app.CoreActivity
import co.novemberfive.android.spencer.core.R

/**
 * A screen holding one detail fragment in R.id.frm_content; subclasses put it there in [loadFragment].
 */
abstract class DetailActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detail_activity)
        // Called on every creation: the fragment's close listener does not survive a recreation.
        loadFragment()
    }

    /**
     * The detail fragments bring their own header with a close button, so the action bar goes.
     */
    open fun loadFragment() {
        supportActionBar?.hide()
    }
}
