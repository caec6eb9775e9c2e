/*
 * Shows a bookmarked publication that could not be opened as a normal news detail, identified by
 * the link and name passed in the launching Intent. The lazily created view model receives the
 * link on first use and exposes two streams. The error view state always leads to the same error
 * fragment. The bookmark state sets the bookmark button icon and records an analytics event. A
 * click on the bookmark button goes to the view model, and the resulting bookmark state comes back
 * through the observer.
 */
package co.galvania.android.news.bookmarks.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.galvania.android.core.analytic.SpencerNewsAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.news.bookmarks.BookmarkState
import co.galvania.android.news.bookmarks.Bookmarked
import co.galvania.android.news.bookmarks.BookmarksViewState
import co.galvania.android.news.bookmarks.NewsForbidden
import co.galvania.android.news.bookmarks.NewsNotAvailableForSpecificLanguage
import co.galvania.android.news.bookmarks.NewsNotFound
import co.galvania.android.news.bookmarks.Unbookmarked
import com.appstrakt.android.spencer.news.R
import kotlinx.android.synthetic.main.bookmarked_news_details_activity.*
import org.koin.android.ext.android.inject

class BookmarkedNewsDetailsActivity : CoreActivity() {

    companion object {

        private const val KEY_BOOKMARKED_NEWS_LINK = "KEY_BOOKMARKED_NEWS_LINK"
        private const val KEY_BOOKMARKED_NEWS_NAME = "KEY_BOOKMARKED_NEWS_NAME"
        private const val FRAG_MESSAGE_ERROR_TAG = "MESSAGE_ERROR"

        private const val SCREEN_NAME = "screen_module_bookmarks_detail"

        /**
         * Builds the launching Intent; the link and name stored here are read again by the view
         * model setup, the analytics calls and the error fragment.
         */
        fun createWithBookmarkedNews(context: Context, publicationLink: String, bookmarkItemName: String): Intent {
            return Intent(context, BookmarkedNewsDetailsActivity::class.java).apply {
                putExtra(KEY_BOOKMARKED_NEWS_LINK, publicationLink)
                putExtra(KEY_BOOKMARKED_NEWS_NAME, bookmarkItemName)
            }
        }

    }

    /**
     * On first access the view model is fetched for this activity and, when the Intent carries a
     * link, given it as the current publication URL; without a link that call is skipped. First
     * access happens in initViewState, after setContentView.
     */
    private val viewModel by lazy {
        val viewModel = ViewModelProviders
                .of(this)
                .get(BookmarkedNewsDetailsViewModel::class.java)

        val bookmarkedNewsLink = intent.getStringExtra(KEY_BOOKMARKED_NEWS_LINK)

        if (bookmarkedNewsLink != null) {
            viewModel.setCurrentBookmarkPublicationUrl(bookmarkedNewsLink)
        }

        viewModel
    }

    private val spencerNewsAnalytics: SpencerNewsAnalytics by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bookmarked_news_details_activity)

        init()
    }

    private fun init() {
        initViewState()
        initListeners()
    }

    private fun initViewState() {
        // Only NewsForbidden, NewsNotAvailableForSpecificLanguage and NewsNotFound are handled
        // here, and all three show the same error fragment.
        viewModel.bookmarkedNewsDetailsViewState.observe(this, Observer<BookmarksViewState> { bookmarkedNewsDetailsViewState ->
            when (bookmarkedNewsDetailsViewState) {
                is NewsForbidden -> showAccessForbidden()
                is NewsNotAvailableForSpecificLanguage -> showNotAvailableForSpecificLanguage()
                is NewsNotFound -> showNotFound()
            }.run {
                // do not remove this option calling the run method!
            }
        })

        // Runs for every bookmark state emitted, including the value LiveData delivers when the
        // observer becomes active, so analytics is recorded then too and not only after a click.
        viewModel.bookmarkState.observe(this, Observer<BookmarkState> { bookmarkedState ->
            when (bookmarkedState) {
                is Bookmarked -> setBookmarked()
                is Unbookmarked -> setUnbookmarked()
            }.run {
                // do not remove this option calling the run method!
            }
        })
    }

    private fun initListeners() {
        // The click only notifies the view model; the icon changes when the resulting bookmark
        // state reaches the observer above.
        bookmarkedNewsDetailsBtnBookmarks.setOnClickListener {
            viewModel.onBookmarkNewsButtonClicked()
        }
    }

    private fun setBookmarked() {
        // Tracks with true and the link and name read back from the launching Intent, then shows
        // the solid icon; setUnbookmarked mirrors this with false and the outline icon.
        spencerNewsAnalytics.trackBookmark(true, intent.getStringExtra(KEY_BOOKMARKED_NEWS_LINK), intent.getStringExtra(KEY_BOOKMARKED_NEWS_NAME))
        bookmarkedNewsDetailsBtnBookmarks.setImageDrawable(getDrawable(R.drawable.ico_bookmark_solid))
    }

    private fun setUnbookmarked() {
        spencerNewsAnalytics.trackBookmark(false, intent.getStringExtra(KEY_BOOKMARKED_NEWS_LINK), intent.getStringExtra(KEY_BOOKMARKED_NEWS_NAME))
        bookmarkedNewsDetailsBtnBookmarks.setImageDrawable(getDrawable(R.drawable.ico_bookmark))
    }

    private fun showAccessForbidden() {
        displayFragment(FRAG_MESSAGE_ERROR_TAG)
    }

    private fun showNotAvailableForSpecificLanguage() {
        displayFragment(FRAG_MESSAGE_ERROR_TAG)
    }

    private fun showNotFound() {
        displayFragment(FRAG_MESSAGE_ERROR_TAG)
    }

    /**
     * Replaces the container's content with a new fragment on each call, so a repeated error state
     * recreates the error fragment.
     */
    private fun displayFragment(tag: String) {
        supportFragmentManager.beginTransaction()
                .replace(bookmarkedNewsDetailsContainer.id, getFragmentInstance(tag), tag)
                .commit()
    }

    /**
     * Only FRAG_MESSAGE_ERROR_TAG is accepted; any other tag throws IllegalArgumentException.
     */
    private fun getFragmentInstance(tag: String): Fragment {
        return when (tag) {
            FRAG_MESSAGE_ERROR_TAG -> BookmarkedNewsDetailsErrorFragment().apply {
                arguments?.putString("KEY_TOPIC_ID", intent.getStringExtra(KEY_BOOKMARKED_NEWS_LINK))
                arguments?.putString("KEY_TOPIC_NAME", intent.getStringExtra(KEY_BOOKMARKED_NEWS_NAME))
                arguments?.putString("details", "overview")
            }
            else -> throw IllegalArgumentException("Invalid fragment's tag")
        }
    }

    override fun getScreenName() = SCREEN_NAME

    /**
     * Returns false, so this screen does not use the default tracker; its bookmark events are sent
     * through spencerNewsAnalytics.
     */
    override fun getUseDefaultTracker() = false
}
