/*
 * Hosts the bookmarks module screen by observing one view-state stream from BookmarksViewModel and
 * turning each state into a navigation step. An Overview state swaps BookmarksOverviewFragment
 * into the container, and a NewsDetails state opens NewsDetailActivity for a result. The three
 * error states open BookmarkedNewsDetailsActivity with the bookmark's link and title. Values
 * returned from the detail screen are merged into a copy of the NewsItem and handed back to the
 * view model.
 */
package co.galvania.android.news.bookmarks

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.novemberfive.android.kotlin.onClick
import co.galvania.android.core.analytic.SpencerNewsAnalytics
import co.galvania.android.core.app.ActivityResultCallback
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.news.bookmarks.details.BookmarkedNewsDetailsActivity
import co.galvania.android.news.bookmarks.overview.BookmarksOverviewFragment
import co.galvania.android.news.detail.NewsDetailActivity
import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.NewsItem
import co.galvania.android.news.search.NewsSearchProvider
import com.appstrakt.android.spencer.news.R
import kotlinx.android.synthetic.main.bookmarked_news_activity.*
import org.koin.android.ext.android.inject

class BookmarksActivity : CoreActivity() {

    companion object {

        /**
         * Request code for NewsDetailActivity; the result callback checks it before reading any
         * extras.
         */
        private const val REQUEST_ID_NEWS_DETAIL = 2501

        private const val FRAG_OVERVIEW_TAG = "OVERVIEW"

        private const val SCREEN_NAME = "screen_module_bookmarks"

    }

    /**
     * Created on first access, which happens in initViewState after setContentView;
     * ViewModelProviders scopes it to this activity so it survives configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders
                .of(this)
                .get(BookmarksViewModel::class.java)
    }

    private val newsSearchProvider: NewsSearchProvider by inject()

    private val spencerNewsAnalytics: SpencerNewsAnalytics by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bookmarked_news_activity)

        spencerNewsAnalytics.trackScreenBookmarks()

        init()
    }

    private fun init() {
        initViewState()
        initSearch()
    }

    private fun initViewState() {
        // NewsNotAvailableForSpecificLanguage, NewsForbidden and NewsNotFound all lead to the same
        // bookmarked-details screen, built from the BookmarkedNewsItem each state carries.
        viewModel.bookmarksViewState.observe(this, Observer { bookmarksViewState ->
            when (bookmarksViewState) {
                is Overview -> showOverview()
                is NewsDetails -> showNewsDetail(bookmarksViewState.value)
                is NewsNotAvailableForSpecificLanguage -> showNewsDetailError(bookmarksViewState.value)
                is NewsForbidden -> showNewsDetailError(bookmarksViewState.value)
                is NewsNotFound -> showNewsDetailError(bookmarksViewState.value)
            }.run {
                // do not remove this option calling the run method!
            }
        })
    }

    private fun showNewsDetailError(bookmarkedNewsItem: BookmarkedNewsItem) {
        startActivity(
                BookmarkedNewsDetailsActivity.createWithBookmarkedNews(
                        context = this,
                        publicationLink = bookmarkedNewsItem.selfLink,
                        bookmarkItemName = bookmarkedNewsItem.title
                )
        )
    }

    private fun showNewsDetail(newsItem: NewsItem) {
        startActivityForResult(
                NewsDetailActivity.create(this, newsItem.id),
                REQUEST_ID_NEWS_DETAIL,
                callback = object : ActivityResultCallback {
                    override fun result(requestCode: Int, resultCode: Int, data: Intent?) {
                        // A result is used only for this request code and only when a data Intent
                        // came back; the result code itself is not checked.
                        if (requestCode == REQUEST_ID_NEWS_DETAIL && data != null) {
                            // Each extra falls back to the item's current value, so a missing
                            // extra keeps it: with likeCount 12 and no KEY_NEW_LIKE_COUNT, the
                            // copy still has 12.
                            val isLiked = data.getBooleanExtra("KEY_IS_LIKED", newsItem.likedByUser)
                            val likeCount = data.getIntExtra("KEY_NEW_LIKE_COUNT", newsItem.likeCount)
                            val commentCount = data.getIntExtra("KEY_NEW_COMMENT_COUNT", newsItem.commentCount)

                            val receivedNewsItem = newsItem.copy(likeCount = likeCount, commentCount = commentCount, likedByUser = isLiked)

                            viewModel.onBookmarkedNewsReceived(receivedNewsItem)
                        }
                    }
                }
        )
    }

    private fun showOverview() {
        displayFragment(FRAG_OVERVIEW_TAG)
    }

    /**
     * Each call builds a new fragment and replaces whatever is in bookmarkedNewsContainer, so a
     * repeated Overview state recreates the overview.
     */
    private fun displayFragment(tag: String) {
        supportFragmentManager.beginTransaction()
                .replace(bookmarkedNewsContainer.id, getFragmentInstance(tag), tag)
                .commit()
    }

    /**
     * Any tag other than FRAG_OVERVIEW_TAG throws IllegalArgumentException.
     */
    private fun getFragmentInstance(tag: String): Fragment {
        return when (tag) {
            FRAG_OVERVIEW_TAG -> BookmarksOverviewFragment()
            else -> throw IllegalArgumentException("Invalid fragment's tag")
        }
    }

    private fun initSearch() {
        // Opens the search screen, passing an empty string as the second argument to
        // createSearchDetailIntent.
        bookmarkedNewsBtnSearch onClick {
            startActivity(newsSearchProvider.createSearchDetailIntent(this, ""))
        }
    }

    override fun getScreenName() = SCREEN_NAME

    /**
     * Returns false; the screen view is reported instead by the explicit trackScreenBookmarks call
     * in onCreate.
     */
    override fun getUseDefaultTracker() = false
}
