package co.galvania.android.news.api.responsemodel

/**
 * A topic with its name per language code.
 */
data class NewsTopicApiResponse(val id: String, val name: Map<String, String>?)
