/*
 * Fragment that reads a site id from its arguments, fetches the whole site list through
 * SitesProvider and shows the matching site's name and address. A failed load shows the error
 * view, whose retry runs the same load again. Closing is left to a listener the host sets.
 */
package co.galvania.android.core.sites.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.sites.SitesProvider
import co.novemberfive.android.spencer.core.R
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject

/**
 * A site's name and address, looked up among the company's sites.
 */
class SiteDetailFragment : CoreFragment() {

    override val screenName = "site_detail"

    private val sitesProvider: SitesProvider by inject()
    /**
     * Set by the host through setCloseListener; while it is unset, the close button does nothing.
     */
    private var closeListener: (() -> Unit)? = null

    fun setCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.site_detail_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_site_detail_close).setOnClickListener { closeListener?.invoke() }
        load(view)
    }

    private fun load(view: View) {
        // The lookup below uses first, which throws when no site has this id, including the null
        // id stored by create(null). That exception reaches the error handler just like a network
        // failure, so the error view with retry is shown.
        val siteId = requireArguments().getString(KEY_SITE_ID)
        val errorView = view.findViewById<ErrorView>(R.id.error_site_detail)
        // Each retry adds another subscription to compositeDisposable.
        compositeDisposable += sitesProvider.getSites()
            .map { sites -> sites.first { it.id == siteId } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ site ->
                errorView.hide()
                view.findViewById<TextView>(R.id.txt_site_detail_name).text = site.name
                view.findViewById<TextView>(R.id.txt_site_detail_address).text = site.address
            }, { showError(errorView, it, View.OnClickListener { load(view) }) })
    }

    companion object FragmentFactory {
        private const val KEY_SITE_ID = "site_id"

        fun create(siteId: String?) = SiteDetailFragment().apply {
            arguments = Bundle().apply { putString(KEY_SITE_ID, siteId) }
        }
    }
}
