/*
 * Backs the detail screen of a bookmarked publication. setCurrentBookmarkPublicationUrl fetches
 * the bookmarks to learn whether the link is bookmarked, then fetches the publication. A 403, 404
 * or 406 becomes the matching state in bookmarkedNewsDetailsViewState, and a successful fetch
 * posts nothing. onBookmarkNewsButtonClicked toggles the bookmark of the stored link on the
 * backend and publishes the returned state.
 */
package co.galvania.android.news.bookmarks.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.bookmarks.BookmarkState
import co.galvania.android.news.bookmarks.Bookmarked
import co.galvania.android.news.bookmarks.BookmarksViewState
import co.galvania.android.news.bookmarks.Unbookmarked
import co.galvania.android.news.bookmarks.unavailableState
import co.galvania.android.news.model.BookmarkedNewsItem
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * One bookmarked publication: whether it is bookmarked (toggled on the backend) and why it is
 * unavailable.
 */
class BookmarkedNewsDetailsViewModel : ViewModel(), KoinComponent {

    private val newsService: NewsService by inject()
    private val disposables = CompositeDisposable()
    /**
     * This is null until a link is set, and while it is null a button click does nothing.
     */
    private var link: String? = null
    private val viewState = MutableLiveData<BookmarksViewState>()
    private val bookmarked = MutableLiveData<BookmarkState>()

    val bookmarkedNewsDetailsViewState: LiveData<BookmarksViewState> = viewState
    val bookmarkState: LiveData<BookmarkState> = bookmarked

    /**
     * Loads the bookmark state and the publication's availability, once per link.
     */
    fun setCurrentBookmarkPublicationUrl(url: String) {
        // A repeated link starts no new requests. A different link starts new ones without
        // disposing the earlier ones.
        if (url == link) return
        link = url
        // A link that is missing from the bookmarks is paired with false and still gets its own
        // BookmarkedNewsItem, which unavailableState needs. A fetched item is mapped to Any and
        // ignored by the subscriber.
        disposables.add(newsService.fetchBookmarks()
            .map { list -> list.firstOrNull { it.selfLink == url }.let { (it ?: BookmarkedNewsItem(url, "")) to (it != null) } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { bookmarked.value = if (it.second) Bookmarked else Unbookmarked }
            .flatMap { (bookmark) ->
                newsService.fetchNewsItem(url).map<Any> { it }.onErrorResumeNext { t: Throwable ->
                    unavailableState(t, bookmark)?.let { Observable.just(it) } ?: Observable.error(t)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it is BookmarksViewState) viewState.value = it }, ::log))
    }

    fun onBookmarkNewsButtonClicked() {
        val url = link ?: return
        // Sends the opposite of the current state. Before the state is known it is null, which
        // counts as not bookmarked, so a bookmark request is sent.
        disposables.add(newsService.setBookmarked(url, bookmarked.value != Bookmarked)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bookmarked.value = if (it) Bookmarked else Unbookmarked }, ::log))
    }

    private fun log(t: Throwable) = ServiceProvider.get(LoggingService::class.java).log(this, t)

    override fun onCleared() = disposables.clear()
}
