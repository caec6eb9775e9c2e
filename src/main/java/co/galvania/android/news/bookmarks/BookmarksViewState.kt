package co.galvania.android.news.bookmarks

import co.galvania.android.news.api.NewsService
import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.NewsItem

/**
 * What the bookmarks screen shows: the overview, an available publication, or an unavailable one.
 */
sealed class BookmarksScreenState

object Overview : BookmarksScreenState()

class NewsDetails(val value: NewsItem) : BookmarksScreenState()

/**
 * A bookmarked publication that cannot be shown, and why.
 */
sealed class BookmarksViewState : BookmarksScreenState() {
    abstract val value: BookmarkedNewsItem
}

class NewsNotAvailableForSpecificLanguage(override val value: BookmarkedNewsItem) : BookmarksViewState()

class NewsForbidden(override val value: BookmarkedNewsItem) : BookmarksViewState()

class NewsNotFound(override val value: BookmarkedNewsItem) : BookmarksViewState()

/**
 * The state for a failed publication request: 403, 404 and 406 (not in the asked language), else null.
 */
fun unavailableState(t: Throwable, bookmark: BookmarkedNewsItem): BookmarksViewState? = when (NewsService.httpCode(t)) {
    403 -> NewsForbidden(bookmark)
    404 -> NewsNotFound(bookmark)
    406 -> NewsNotAvailableForSpecificLanguage(bookmark)
    else -> null
}

sealed class BookmarkState

object Bookmarked : BookmarkState()

object Unbookmarked : BookmarkState()
