package co.galvania.android.news.model

/**
 * A bookmark: the link of the bookmarked publication and its title.
 */
data class BookmarkedNewsItem(val selfLink: String, val title: String)
