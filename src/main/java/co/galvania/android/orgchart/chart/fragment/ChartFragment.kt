/*
 * Shows one colleague's place in the org chart as a vertical list: the manager row when there is
 * one, the colleague, then each direct report. Data comes from the shared ChartViewModel, whose
 * loadChart also updates its tree field; show reads that tree to find the manager. On failure an
 * error view offers a retry that repeats the same load. Tapping a row asks the hosting
 * ChartActivity to open that person's detail.
 */
package co.galvania.android.orgchart.chart.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.orgchart.chart.ChartActivity
import co.galvania.android.orgchart.chart.viewmodel.ChartViewModel
import co.galvania.android.orgchart.chart.viewmodel.Node
import com.appstrakt.android.spencer.organizational_chart.R
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject

/**
 * The chart of one colleague: the manager above, the colleague, the direct reports below. A tap
 * on a person opens their detail.
 */
class ChartFragment : CoreFragment() {

    override val screenName = "screen_module_orgchart_chart"

    private val chartViewModel: ChartViewModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.chart_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Loading starts each time the view is created, so returning to the fragment refetches the
        // chart.
        load(view)
    }

    private fun load(view: View) {
        // The uuid argument is required; a fragment not built by getInstance throws here.
        compositeDisposable += chartViewModel.loadChart(requireArguments().getString(KEY_UUID)!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(view, it) }, { showError(view.findViewById(R.id.error_chart), it, View.OnClickListener { load(view) }) })
    }

    private fun show(view: View, person: Node) {
        // Hidden on success so an earlier error does not stay over a later chart.
        view.findViewById<ErrorView>(R.id.error_chart).hide()
        val nodes = view.findViewById<LinearLayout>(R.id.lnr_chart_nodes)
        // Cleared because a retry or reload adds the rows again.
        nodes.removeAllViews()
        // The tree starts at the manager when there is one, otherwise it is the colleague's own
        // node; the identity check keeps the colleague from also appearing as manager. With
        // manager M, colleague P and reports R1, R2, the rows are M, P, R1, R2.
        chartViewModel.tree?.takeIf { it !== person }?.let { addNode(nodes, it, R.string.orgchart_manager) }
        addNode(nodes, person, R.string.orgchart_colleague)
        person.children.forEach { addNode(nodes, it, R.string.orgchart_report) }
    }

    private fun addNode(parent: LinearLayout, node: Node, role: Int) {
        val item = layoutInflater.inflate(R.layout.chart_node, parent, false)
        item.findViewById<TextView>(R.id.txt_node_role).setText(role)
        item.findViewById<TextView>(R.id.txt_node_name).text = node.userInfo.name
        item.findViewById<TextView>(R.id.txt_node_job_title).text = node.userInfo.job_title
        // Assumes the fragment is hosted by ChartActivity; another host makes this cast throw on
        // tap.
        item.setOnClickListener { (activity as ChartActivity).openUserDetail(node.url) }
        parent.addView(item)
    }

    companion object {
        private const val KEY_UUID = "uuid"

        fun getInstance(uuid: String) = ChartFragment().apply {
            arguments = Bundle().apply { putString(KEY_UUID, uuid) }
        }
    }
}
