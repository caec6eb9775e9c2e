package co.galvania.android.news.api.responsemodel

import co.galvania.android.core.search.model.SearchHit

/** The user's like of an item, the item's like count and the icons of its reactions. */
data class NewsLikeApiResponse(val liked: Boolean, val like_count: Int, val reaction_icons: List<String>?)

data class BookmarksApiResponse(val data: List<BookmarkApiResponse>)

data class BookmarkApiResponse(val self_link: String, val title: String)

data class BookmarkStateApiResponse(val bookmarked: Boolean)

data class NewsSearchApiResponse(val data: List<NewsSearchResultApiResponse>)

/** A matching item's link and its hits (the matched field and texts). */
data class NewsSearchResultApiResponse(val href: String, val hits: List<SearchHit>)
