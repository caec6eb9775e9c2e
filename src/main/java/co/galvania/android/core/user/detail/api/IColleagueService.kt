/*
 * Retrofit interface for the colleague endpoints, plus the serializable models they return. Every
 * call takes a @Tag string, which Retrofit attaches to the outgoing request where interceptors can
 * read it.
 */
package co.galvania.android.core.user.detail.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag
import retrofit2.http.Url
import java.io.Serializable

interface IColleagueService {

    @GET("/api/colleagues/{uuid}")
    fun requestColleague(@Path("uuid") uuid: String, @Tag name: String): Observable<UserInfo>

    @GET
    fun requestColleagueForUrl(@Url url: String, @Tag name: String): Observable<UserInfo>

    @GET("/api/colleagues")
    fun searchColleagues(@Query("query") query: String, @Tag name: String): Observable<List<UserInfo>>
}

/**
 * A colleague as the backend gives it; [href] is the colleague's own url.
 */
data class UserInfo(
    val uuid: String,
    val first_name: String,
    val last_name: String,
    val job_title: String?,
    val email: String?,
    val site: UserSite?,
    val manager: UserLink?,
    val href: String
) : Serializable {
    val name: String
        get() = "$first_name $last_name"
}

/**
 * All three models are Serializable because UserInfo travels in a Bundle from
 * UserDetailFragment.create, and its site and manager fields must serialize with it.
 */
data class UserSite(val id: String, val name: String) : Serializable

data class UserLink(val name: String, val href: String) : Serializable
