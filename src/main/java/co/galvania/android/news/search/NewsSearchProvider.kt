/*
 * Builds the search-result cells for news items and the intent that opens the news search detail
 * screen. createNewsListItem turns one NewsItem into a ListCellSearchArticleModel: the image comes
 * from the item's signed media URL, the description comes from the request's first hit, and a
 * click opens NewsDetailActivity for that item. createSearchDetailIntent uses the moduleName given
 * at construction as its default originator.
 */
package co.galvania.android.news.search

import android.content.Intent
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.componentsv2.listcell.search.ListCellSearchArticleModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.news.detail.NewsDetailActivity
import co.galvania.android.news.model.NewsItem
import com.appstrakt.android.spencer.news.R

class NewsSearchProvider(private val moduleName: String) {

    fun createNewsListItem(
        searchRequest: SearchRequest,
        newsItem: NewsItem
    ): ListCellSearchArticleModel {
        return ListCellSearchArticleModel(
            imageSource = newsItem.contentMedia?.let { ImageViewSource(it.signed_url, "image") },
            title = newsItem.title,
            description = getDescription(searchRequest, newsItem),
            actionImage = ImageViewStyle(
                R.drawable.ico_chevron,
                R.color.icons
            )
        ).apply {
            // The click does nothing when the view's context does not resolve to a CoreActivity.
            setOnClick { view, _ ->
                   view.context.asCoreActivity()?.let {
                       it.startActivity(
                           NewsDetailActivity.create(
                               it,
                               newsItem.id
                           )
                       )
                   }
            }
            setEnabled(IsEnabled.ENABLED_WITH_CLICK)
        }
    }

    private fun getDescription(
        searchRequest: SearchRequest,
        newsItem: NewsItem
    ): String {
        // When the first hit matched on "title", the cell shows the item's full content, or an
        // empty string if the content is null. Otherwise it shows the first matched value wrapped
        // in ellipses, so a value of "budget" becomes "...budget...". If the hits list or the
        // first hit's values are empty, first() throws NoSuchElementException.
        return searchRequest.hits.first().takeIf {
            it.key == "title"
        }?.run {
            newsItem.content.orEmpty()
        } ?: "..." + searchRequest.hits.first().values.first() + "..."
    }

    fun createSearchDetailIntent(
        act: CoreActivity,
        query: String,
        originator: String = moduleName
    ): Intent {
        return SearchDetailActivity.createIntent(
            act,
            query,
            NewsSearchModelType.NEWS_ITEM(),
            act.getString(R.string.module_companynews_search_detail_title),
            act.getString(R.string.core_search_placeholder_short),
            originator
        )
    }
}
