package co.galvania.android.core.api.hateoas

/** A property the API gives as a link; [HateoasInliner] fetches it into [value]. */
class HateosPropertyProxy<T>(val href: String?) {
    var value: T? = null
}
