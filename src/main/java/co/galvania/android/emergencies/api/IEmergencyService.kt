/*
 * Retrofit interface for the emergencies endpoints. Each call carries a name as a request @Tag,
 * which the service takes from EmergencyConstants.
 */
package co.galvania.android.emergencies.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.emergencies.api.model.ApiEmergencyModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Tag
import retrofit2.http.Url

interface IEmergencyService {

    @GET("/api/me/emergencies")
    fun requestUserEmergencies(@Tag name: String): Observable<ApiResponse>

    /**
     * Fetches a list page by its full URL, such as a link taken from an earlier page.
     */
    @GET
    fun requestUserEmergenciesForUri(@Url url: String, @Tag name: String): Observable<ApiResponse>

    @GET("/api/emergencies/{id}")
    fun requestEmergency(@Path("id") id: String, @Tag name: String): Observable<ApiEmergencyModel>

    @GET
    fun requestEmergencyForUri(@Url url: String, @Tag name: String): Observable<ApiEmergencyModel>
}
