/*
 * Hosts the organisational chart. The spencer uuid and the path come from intent extras, and
 * createIntent falls back to the current user's uuid when none is given. On create, ChartFragment
 * goes into frm_container, and the "search_colleague" path schedules the user search after a short
 * delay. openUserDetail slides a UserDetailFragment into frm_detail_container. Back presses let
 * that fragment handle back first, then remove it, and otherwise finish the activity. onStop
 * cancels a pending search, and onDestroy cleans the injected chart view model.
 */
package co.galvania.android.orgchart.chart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.transition.Slide
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.user.detail.UserDetailFragment
import co.galvania.android.core.user.detail.search.IUserSearchProvider
import co.galvania.android.orgchart.chart.fragment.ChartFragment
import co.galvania.android.orgchart.chart.viewmodel.ChartViewModel
import com.appstrakt.android.spencer.organizational_chart.R
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

class ChartActivity : CoreActivity() {


    private val chartViewModel: ChartViewModel by inject()
    private val timeKeeper: TimeKeeper by inject()
    private val userSearchProvider: IUserSearchProvider by inject()


    /**
     * Both extras are read lazily on first access in loadData, and a missing extra throws
     * IllegalStateException.
     */
    private val uuid: String by lazy {
        intent?.getStringExtra(KEY_SPENCER_UUID)
            ?: throw IllegalStateException("No Spencer uuid provided.")
    }

    private val path: String by lazy {
        intent?.getStringExtra(KEY_PATH)
            ?: throw IllegalStateException("No path provided.")
    }

    /**
     * Keeps the pending search launch so that onStop can remove it from the handler.
     */
    private var currentRunnable: Runnable? = null
    private val disposables: MutableList<Disposable> = mutableListOf()
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for an activity.
     */
    private var handler: Handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chart_activity)
        timeKeeper.addTimer("KEY_CHART_TIME")
        loadData()
    }


    private fun loadData() {
        uuid.let { uuid ->
            path.let {
                // This runs on every onCreate, including recreation, so any restored chart
                // fragment is replaced and the "search_colleague" search is scheduled again.
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.frm_container,
                        ChartFragment.getInstance(uuid)
                    )
                    .commit()
                // "overview", the default from createIntent, only logs. An unknown path logs "Path
                // not found" but still shows the chart.
                when (it) {
                    "search_colleague" -> openSearch()
                    "overview" -> {
                        ServiceProvider.get(LoggingService::class.java).log(
                            this,
                            "opening chart overview"
                        )
                    }
                    else -> {
                        ServiceProvider.get(LoggingService::class.java).log(
                            this,
                            "Path not found"
                        )
                    }
                }
            }
        }
    }

    companion object {
        private const val KEY_SPENCER_UUID = "spencerUUID"
        private const val KEY_PATH = "path"
        fun createIntent(
            context: Context,
            uuid: String? = null,
            path: String = "overview"
        ): Intent {
            val intent = Intent(context, ChartActivity::class.java)
            intent.putExtra(KEY_SPENCER_UUID, uuid ?: ApiUtils.userProvider.getUuid())
            intent.putExtra(KEY_PATH, path)
            return intent
        }
    }

    override fun getModuleAnalyticsName() = "org_chart"

    override fun getScreenName() = "screen_module_orgchart_overview"

    override fun getUseDefaultTracker() = false

    override fun onDestroy() {
        super.onDestroy()
        chartViewModel.clean()
    }

    /**
     * Disposing and removing the callback before super means that if the activity stops within the
     * 800 ms delay, the search never opens. A later restart does not schedule it again, because
     * loadData runs only in onCreate.
     */
    override fun onStop() {
        disposables.forEach { it.dispose() }
        disposables.clear()
        handler.removeCallbacks(currentRunnable)
        super.onStop()
    }


    fun openUserDetail(currentNodeUrl: String) {

        // If the node is found and carries userInfo, the fragment is built from that info.
        // Otherwise it is built from the URL alone.
        val userNode = chartViewModel.findNodeInTreeWithUrl(currentNodeUrl)

        val fragment = userNode?.userInfo?.let {
            UserDetailFragment.FragmentFactory.create(it)
        } ?: UserDetailFragment.FragmentFactory.create(currentNodeUrl)


        fragment.run {
            // The close listener removes whatever fragment currently sits in frm_detail_container,
            // using a plain transaction rather than popping the "detail" back stack entry.
            setCloseListener {
                supportFragmentManager.findFragmentById(R.id.frm_detail_container)?.let { it ->
                    supportFragmentManager.beginTransaction()
                        .remove(
                            it
                        ).commit()
                }
            }
        }

        fragment.apply {
            enterTransition = Slide()
            exitTransition = Slide()
            returnTransition = Slide()

        }.let {
            // Replacing the fragment means a second detail swaps out the first instead of stacking
            // on it.
            supportFragmentManager.beginTransaction()
                .replace(R.id.frm_detail_container, it).addToBackStack("detail")
                .commit()
        }
    }

    private fun openSearch() {

        // The search opens with an empty query, originator "org_chart" and request code 0, 800 ms
        // after scheduling.
        currentRunnable = Runnable {

            val intent = userSearchProvider.createSearchDetailIntent(this, "", "org_chart")
            startActivityForResult(intent, 0)
        }
        handler.postDelayed(currentRunnable, 800)


    }

    override fun onBackPressed() {
        // Only a detail fragment that is added, not detached and not being removed counts here.
        // When the fragment's own onBackPressed returns false, it is removed. In every other case
        // the activity finishes without calling super.onBackPressed.
        when (val frag = supportFragmentManager.findFragmentById(R.id.frm_detail_container)
            ?.takeIf { !it.isRemoving && !it.isDetached && it.isAdded }) {
            is UserDetailFragment -> {
                if (!frag.onBackPressed())
                    supportFragmentManager.beginTransaction().remove(frag)
                        .commit()
            }
            else -> finish()
        }
    }

}
