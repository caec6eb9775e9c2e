package co.galvania.android.news.api

import android.content.Context
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.NewsItem
import co.galvania.android.news.model.NewsTopic
import io.reactivex.Observable
import retrofit2.HttpException
import java.io.File

/**
 * The news API: topics, items, likes, attachments, bookmarks and search.
 */
class NewsService(private val context: Context, private val api: INewsService) {

    companion object {
        /** Where attachments are saved, under the app's files dir (res/xml/file_paths.xml). */
        const val ATTACHMENTS_DIR = "news_attachments"

        /** The HTTP status of a failed call, also when wrapped. */
        fun httpCode(t: Throwable): Int? =
            generateSequence(t) { it.cause }.take(10).firstNotNullOfOrNull { (it as? HttpException)?.code() ?: (it as? ApiException)?.code }
    }

    fun fetchTopics(): Observable<List<NewsTopic>> =
        ApiUtils.addApiLogic(api.requestTopics("get_news_topics"), "get_news_topics").map { it.map(::NewsTopic) }

    /**
     * All pages of the topic's items, each fetched with the user's like.
     */
    fun fetchTopicItems(topicId: String): Observable<List<NewsItem>> =
        ApiUtils.addApiLogic(
            api.requestTopicItems(topicId, "get_news_topic_items"),
            "get_news_topic_items", { it._links }, { ApiUtils.addApiLogic(api.requestPage(it, "get_news_topic_items"), "get_news_topic_items") }
        )
            .concatMapIterable { it.data }
            .concatMapEager { fetchNewsItem(it.href) }
            .toList().toObservable()

    fun fetchNewsItem(id: Int): Observable<NewsItem> = fetchNewsItem("/api/news/items/$id")

    /**
     * The item at [url] with the user's like; fails with 403, 404 or 406 (not in the user's language).
     */
    fun fetchNewsItem(url: String): Observable<NewsItem> =
        ApiUtils.addApiLogic(api.requestItem(url, "get_news_item"), "get_news_item")
            .flatMap { item -> ApiUtils.addApiLogic(api.requestLike(item.id, "get_news_like"), "get_news_like").map { NewsItem.from(item, it) } }

    /**
     * Likes or unlikes the item; emits the new like state and count.
     */
    fun setLiked(id: Int, liked: Boolean) =
        ApiUtils.addApiLogic(if (liked) api.like(id, "like_news_item") else api.unlike(id, "unlike_news_item"), "like_news_item")

    /**
     * Downloads the attachment to files/news_attachments/<newsId>/, named as the response's
     * Content-Disposition says, else after its id.
     */
    fun fetchNewsAttachment(newsId: Int, attachmentId: String): Observable<File> =
        ApiUtils.addApiLogic(
            api.requestAttachment(newsId, attachmentId, "get_news_attachment").map { if (it.isSuccessful) it else throw HttpException(it) },
            "get_news_attachment"
        ).map { response ->
            val name = response.headers()["Content-Disposition"]?.substringAfter("filename=\"", "")?.substringBefore('"')
            val file = File(context.filesDir, "$ATTACHMENTS_DIR/$newsId/" + (name?.takeIf { it.isNotBlank() } ?: attachmentId).substringAfterLast('/'))
            file.parentFile?.mkdirs()
            response.body()!!.use { body -> body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
            file
        }

    fun fetchBookmarks(): Observable<List<BookmarkedNewsItem>> =
        ApiUtils.addApiLogic(api.requestBookmarks("get_news_bookmarks"), "get_news_bookmarks")
            .map { response -> response.data.map { BookmarkedNewsItem(it.self_link, it.title) } }

    /**
     * Adds or removes the bookmark of the publication at [selfLink]; emits whether it is bookmarked.
     */
    fun setBookmarked(selfLink: String, bookmarked: Boolean): Observable<Boolean> =
        ApiUtils.addApiLogic(
            if (bookmarked) api.bookmark(selfLink, "bookmark_news") else api.unbookmark(selfLink, "unbookmark_news"), "bookmark_news"
        ).map { it.bookmarked }

    /**
     * The items matching [query], each with its hits.
     */
    fun search(query: String): Observable<List<Pair<SearchRequest, NewsItem>>> =
        ApiUtils.addApiLogic(api.search(query, "search_news"), "search_news")
            .concatMapIterable { it.data }
            .concatMapEager { result -> fetchNewsItem(result.href).map { SearchRequest(result.hits) to it } }
            .toList().toObservable()
}
