/*
 * Retrofit interface for the news endpoints: topics, paged topic items, single items, likes,
 * attachments, bookmarks and search. Each call carries a name as a request @Tag. The calls that
 * take @Url accept links the API returns, such as item hrefs and page links.
 */
package co.galvania.android.news.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.news.api.responsemodel.BookmarkStateApiResponse
import co.galvania.android.news.api.responsemodel.BookmarksApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemApiResponse
import co.galvania.android.news.api.responsemodel.NewsLikeApiResponse
import co.galvania.android.news.api.responsemodel.NewsSearchApiResponse
import co.galvania.android.news.api.responsemodel.NewsTopicApiResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Tag
import retrofit2.http.Url

interface INewsService {

    @GET("/api/news/topics")
    fun requestTopics(@Tag name: String): Observable<List<NewsTopicApiResponse>>

    /**
     * Returns only the first page; NewsService follows its _links through requestPage.
     */
    @GET("/api/news/topics/{topicId}/items")
    fun requestTopicItems(@Path("topicId") topicId: String, @Tag name: String): Observable<ApiResponse>

    @GET
    fun requestPage(@Url url: String, @Tag name: String): Observable<ApiResponse>

    /**
     * A publication the user may not see answers 403, one not in the user's language 406.
     */
    @GET
    fun requestItem(@Url url: String, @Tag name: String): Observable<NewsItemApiResponse>

    /**
     * GET reads the like, PUT sets it and DELETE clears it, all on the same path. All three answer
     * with the like state, the like count and the reaction icons.
     */
    @GET("/api/news/items/{id}/like")
    fun requestLike(@Path("id") id: Int, @Tag name: String): Observable<NewsLikeApiResponse>

    @PUT("/api/news/items/{id}/like")
    fun like(@Path("id") id: Int, @Tag name: String): Observable<NewsLikeApiResponse>

    @DELETE("/api/news/items/{id}/like")
    fun unlike(@Path("id") id: Int, @Tag name: String): Observable<NewsLikeApiResponse>

    @Streaming
    @GET("/api/news/items/{id}/attachments/{attachmentId}")
    fun requestAttachment(@Path("id") id: Int, @Path("attachmentId") attachmentId: String, @Tag name: String): Observable<Response<ResponseBody>>

    @GET("/api/news/bookmarks")
    fun requestBookmarks(@Tag name: String): Observable<BookmarksApiResponse>

    /**
     * A bookmark is identified by the publication's self link, which is sent as the link query
     * parameter.
     */
    @PUT("/api/news/bookmarks")
    fun bookmark(@Query("link") link: String, @Tag name: String): Observable<BookmarkStateApiResponse>

    @DELETE("/api/news/bookmarks")
    fun unbookmark(@Query("link") link: String, @Tag name: String): Observable<BookmarkStateApiResponse>

    @GET("/api/news/search")
    fun search(@Query("q") query: String, @Tag name: String): Observable<NewsSearchApiResponse>
}
