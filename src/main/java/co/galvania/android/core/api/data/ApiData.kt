package co.galvania.android.core.api.data

/** A HATEOAS link. */
data class HrefLink(val href: String)

/** The `_links` of a response; [next] is absent on the last page. */
data class Links(val self: HrefLink?, val next: HrefLink?)

/** A list response: links to the items and the paging links. */
data class ApiResponse(val data: List<HrefLink>, val _links: Links)

/** A list response with the items themselves. */
data class DataList<T>(val data: List<T>)

/** A link into another app (name of the app and the url opening it). */
data class ApplicationDeepLink(val name: String?, val url: String?)
