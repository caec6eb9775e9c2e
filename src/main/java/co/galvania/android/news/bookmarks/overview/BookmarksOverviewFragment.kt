/*
 * Shows the bookmarks of an activity-scoped BookmarksViewModel as news rows, adding like and
 * comment counts to each bookmark whose news item the view model holds. Changes to either the
 * bookmarks or the news items trigger the same full redraw. Bookmarks are reloaded on every
 * resume, and tapping a row hands its bookmark back to the view model.
 */
package co.galvania.android.news.bookmarks.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.news.addNewsRow
import co.galvania.android.news.bookmarks.BookmarksViewModel
import com.appstrakt.android.spencer.news.R

/**
 * The user's bookmarks; an opened publication also shows its like and comment counts.
 */
class BookmarksOverviewFragment : CoreFragment() {

    override val screenName = "screen_module_bookmarks_overview"

    /**
     * Scoped to the activity, so every fragment of that activity shares this instance and its
     * loaded data.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(BookmarksViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.news_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // One observer for both sources: a change to either rebuilds the whole list from the
        // current values of both.
        val render = Observer<Any?> { render(view) }
        viewModel.bookmarks.observe(viewLifecycleOwner, render)
        viewModel.newsItems.observe(viewLifecycleOwner, render)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is refreshed whenever the user comes back to this
        // screen.
        viewModel.loadBookmarks()
    }

    private fun render(view: View) {
        // Nothing is drawn until the bookmarks have a value; a missing news item only drops that
        // row's counts line.
        val bookmarks = viewModel.bookmarks.value ?: return
        val list = view.findViewById<LinearLayout>(R.id.news_list)
        // Cleared first because render runs on every change of either source, and would otherwise
        // append duplicate rows.
        list.removeAllViews()
        bookmarks.forEach { bookmark ->
            val item = viewModel.newsItems.value?.get(bookmark.selfLink)
            list.addNewsRow(bookmark.title, item?.let { getString(R.string.module_companynews_counts, it.likeCount, it.commentCount) }) {
                viewModel.onBookmarkClicked(bookmark)
            }
        }
        view.findViewById<TextView>(R.id.news_list_empty).apply {
            setText(R.string.module_companynews_bookmarks_empty)
            visibility = if (bookmarks.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
