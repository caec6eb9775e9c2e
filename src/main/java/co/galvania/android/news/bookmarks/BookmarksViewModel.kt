package co.galvania.android.news.bookmarks

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.NewsItem
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The user's bookmarks and what the bookmarks screen shows; a tapped bookmark is checked on the
 * backend and becomes [NewsDetails] or an unavailable state.
 */
class BookmarksViewModel : ViewModel(), KoinComponent {

    private val newsService: NewsService by inject()
    private val disposables = CompositeDisposable()
    private val viewState = MutableLiveData<BookmarksScreenState>(Overview)

    val bookmarksViewState: LiveData<BookmarksScreenState> = viewState

    val bookmarks = MutableLiveData<List<BookmarkedNewsItem>>()

    /**
     * The publications opened from here by self link, with the counts their detail returned.
     */
    val newsItems = MutableLiveData<Map<String, NewsItem>>(emptyMap())

    fun loadBookmarks() {
        disposables.add(newsService.fetchBookmarks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bookmarks.value = it }, ::log))
    }

    fun onBookmarkClicked(bookmark: BookmarkedNewsItem) {
        disposables.add(newsService.fetchNewsItem(bookmark.selfLink)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                newsItems.value = newsItems.value.orEmpty() + (bookmark.selfLink to it)
                viewState.value = NewsDetails(it)
            }, { t -> unavailableState(t, bookmark)?.let { viewState.value = it } ?: log(t) }))
    }

    /**
     * The item as its detail screen left it (like state and counts).
     */
    fun onBookmarkedNewsReceived(newsItem: NewsItem) {
        newsItems.value = newsItems.value.orEmpty().mapValues { (_, item) -> if (item.id == newsItem.id) newsItem else item }
        viewState.value = Overview
    }

    private fun log(t: Throwable) = ServiceProvider.get(LoggingService::class.java).log(this, t)

    override fun onCleared() = disposables.clear()
}
