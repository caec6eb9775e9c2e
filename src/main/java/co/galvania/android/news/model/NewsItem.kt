/*
 * Holds a news item in the form the news screens use, built by merging an item response with a
 * separate like response.
 */
package co.galvania.android.news.model

import co.galvania.android.core.media.Media
import co.galvania.android.news.api.responsemodel.NewsItemApiResponse
import co.galvania.android.news.api.responsemodel.NewsLikeApiResponse
import org.joda.time.DateTime

/**
 * A news item as the screens use it; [author] is null unless the item shows its author.
 */
data class NewsItem(
    val id: Int,
    val title: String,
    val content: String?,
    val contentMedia: Media?,
    val publishedAt: DateTime,
    val author: String?,
    val isLikeable: Boolean,
    val likedByUser: Boolean,
    val likeCount: Int,
    val commentCount: Int,
    val reactionIcons: List<String>
) {
    companion object {
        /**
         * Like state, like count and reaction icons come from the like response, the rest from the
         * item; author survives only when show_author is true, and null reaction icons become an
         * empty list.
         */
        fun from(response: NewsItemApiResponse, like: NewsLikeApiResponse) = with(response) {
            NewsItem(
                id, title, content, feature_media?.value, published_at, author?.takeIf { show_author },
                is_likeable, like.liked, like.like_count, comment_count, like.reaction_icons.orEmpty()
            )
        }
    }
}
