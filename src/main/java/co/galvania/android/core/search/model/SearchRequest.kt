package co.galvania.android.core.search.model

/**
 * A search of [query] and its hits: each names the matched field and the matched texts.
 */
class SearchRequest(val query: String, val hits: List<SearchHit>)

class SearchHit(val key: String, val values: List<String>)
