/*
 * Retrofit declarations of the core backend calls; every path starts with "/", so it resolves
 * against the base URL's host root, not its path.
 */
package co.galvania.android.core.api

import co.galvania.android.core.aggregatedconfig.api.ClientConfigModel
import co.galvania.android.core.api.data.DataList
import co.galvania.android.core.authentication.TokenResponse
import co.galvania.android.core.sites.model.Site
import com.appstrakt.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/** The core backend: token endpoint, signed-in user, sites, client and company config. */
interface ICoreService {

    /**
     * Sent form-encoded; Retrofit leaves out the refresh_token field when it is null, as on
     * sign-in.
     */
    @FormUrlEncoded
    @POST("/oauth2/token")
    fun token(@Field("grant_type") grantType: String, @Field("refresh_token") refreshToken: String?): Single<TokenResponse>

    @GET("/api/me")
    fun requestUser(): Observable<SpencerUser>

    @GET("/api/sites")
    fun requestSites(): Observable<DataList<Site>>

    @GET("/api/client-config")
    fun requestClientConfig(): Observable<ClientConfigModel>

    /**
     * Gson parses the body into a map, so JSON numbers come back as Double.
     */
    @GET("/api/company-config")
    fun requestCompanyConfig(): Observable<Map<String, Any>>
}
