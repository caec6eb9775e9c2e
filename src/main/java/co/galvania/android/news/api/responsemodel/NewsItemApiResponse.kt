/*
 * Holds one news item as the API returns it, with snake_case property names. Linked media, files
 * and topics come as HateosPropertyProxy wrappers, and surveys come as HrefLink entries. Nullable
 * properties mark values that may be missing.
 */
package co.galvania.android.news.api.responsemodel

import co.galvania.android.core.api.data.ApplicationDeepLink
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.media.File
import co.galvania.android.core.media.Media

import org.joda.time.DateTime

/**
 * attachments, documents, surveys and commenting_deep_links may be null rather than empty, so
 * callers must check for both. topics is never null, though it may be empty.
 */
data class NewsItemApiResponse(
    val id: Int,
    val activity_id: String?,
    val is_public: Boolean,
    val published_at: DateTime,
    val remote_url: String?,
    val author: String?,
    val title: String,
    val content: String?,
    val feature_media: HateosPropertyProxy<Media>?,
    val attachments: List<HateosPropertyProxy<File>>?,
    val documents: List<HateosPropertyProxy<File>>?,
    val topics: List<HateosPropertyProxy<NewsTopicApiResponse>>,
    val like_count : Int,
    val comment_count : Int,
    val shareable: Boolean,
    val is_likeable: Boolean,
    val show_author: Boolean,
    val commenting_type: String,
    val commenting_deep_links: List<ApplicationDeepLink>?,
    val source_type_name: String,
    val surveys: List<HrefLink>?
)
