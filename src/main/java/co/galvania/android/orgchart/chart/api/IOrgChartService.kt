package co.galvania.android.orgchart.chart.api

import co.galvania.android.core.user.detail.api.UserInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Tag

interface IOrgChartService {

    @GET("/api/colleagues/{uuid}/org-chart")
    fun requestOrgChart(@Path("uuid") uuid: String, @Tag name: String): Observable<OrgChartResponse>
}

/**
 * A colleague with the manager (null at the top) and the direct reports.
 */
data class OrgChartResponse(val person: UserInfo, val manager: UserInfo?, val reports: List<UserInfo>)
