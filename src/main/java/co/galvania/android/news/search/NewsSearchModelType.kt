/*
 * Adds the news search type to the app's search, turning backend search hits into list component
 * models.
 */
package co.galvania.android.news.search

import android.content.Context
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.news.api.NewsService
import io.reactivex.Observable
import org.koin.core.KoinComponent

/**
 * Sealed, so the search types of this module are exactly its nested classes.
 */
sealed class NewsSearchModelType : SearchModelType(), KoinComponent {

    /**
     * News items: the backend's news search, each hit as a search article cell.
     */
    class NEWS_ITEM : NewsSearchModelType() {
        /**
         * Both the provider and the service are resolved from Koin at each search, not stored in
         * the type.
         */
        override fun search(context: Context, query: String): Observable<List<ComponentModel>> {
            val provider = getKoin().get<NewsSearchProvider>()
            return getKoin().get<NewsService>().search(query)
                .map { results -> results.map { (request, item) -> provider.createNewsListItem(request, item) } }
        }
    }
}
