package co.galvania.android.orgchart.chart.viewmodel

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.user.detail.api.UserInfo
import co.galvania.android.orgchart.chart.api.IOrgChartService
import io.reactivex.Observable

/**
 * One person of the chart and the people below.
 */
class Node(val userInfo: UserInfo, val children: List<Node> = emptyList()) {
    val url: String
        get() = userInfo.href

    fun find(url: String): Node? = if (this.url == url) this else children.firstNotNullOfOrNull { it.find(url) }
}

/**
 * Holds the chart loaded last: [tree] starts at the manager (when there is one).
 */
class ChartViewModel(private val orgChartService: IOrgChartService) {

    var tree: Node? = null
        private set

    /**
     * Emits the node of the colleague with [uuid] once the chart is loaded.
     */
    fun loadChart(uuid: String): Observable<Node> =
        ApiUtils.addApiLogic(orgChartService.requestOrgChart(uuid, "org_chart"), "org_chart").map { chart ->
            val node = Node(chart.person, chart.reports.map { Node(it) })
            tree = chart.manager?.let { Node(it, listOf(node)) } ?: node
            node
        }

    fun findNodeInTreeWithUrl(url: String): Node? = tree?.find(url)

    fun clean() {
        tree = null
    }
}
