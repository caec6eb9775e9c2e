package co.galvania.android.core.search.model

/**
 * The hits of a search: each names the matched field and the matched texts.
 */
class SearchRequest(val hits: List<SearchHit>)

class SearchHit(val key: String, val values: List<String>)
