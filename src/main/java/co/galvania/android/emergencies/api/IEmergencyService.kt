package co.galvania.android.emergencies.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.emergencies.api.model.ApiEmergencyModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Url

interface IEmergencyService {

    @GET("/api/me/emergencies")
    fun requestUserEmergencies(@Name name: String): Observable<ApiResponse>

    @GET
    fun requestUserEmergenciesForUri(@Url url: String, @Name name: String): Observable<ApiResponse>

    @GET("/api/emergencies/{id}")
    fun requestEmergency(@Path("id") id: String, @Name name: String): Observable<ApiEmergencyModel>

    @GET
    fun requestEmergencyForUri(@Url url: String, @Name name: String): Observable<ApiEmergencyModel>
}
