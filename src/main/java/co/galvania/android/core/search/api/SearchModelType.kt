package co.galvania.android.core.search.api

import android.content.Context
import co.galvania.android.core.components.ComponentModel
import io.reactivex.Observable
import java.io.Serializable

/**
 * A kind of search result; it runs the search and returns the results as list cells.
 */
abstract class SearchModelType : Serializable {
    abstract fun search(context: Context, query: String): Observable<List<ComponentModel>>
}
