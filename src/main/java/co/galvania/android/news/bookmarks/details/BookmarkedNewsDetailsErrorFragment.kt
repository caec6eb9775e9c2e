package co.galvania.android.news.bookmarks.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.news.NewsConstants
import co.galvania.android.news.bookmarks.NewsForbidden
import co.galvania.android.news.bookmarks.NewsNotAvailableForSpecificLanguage
import co.galvania.android.news.bookmarks.NewsNotFound
import com.appstrakt.android.spencer.news.R

/**
 * Why a bookmarked publication cannot be shown, with its name and link. The link and name come in
 * the arguments under KEY_TOPIC_ID and KEY_TOPIC_NAME; the arguments exist from construction, so
 * `arguments?.putString(...)` on a new instance reaches them.
 */
class BookmarkedNewsDetailsErrorFragment : CoreFragment() {

    init {
        arguments = Bundle()
    }

    override val screenName = "screen_module_bookmarks_detail_error"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bookmarked_news_details_error_fragment, container, false).apply {
            val state = ViewModelProviders.of(requireActivity()).get(BookmarkedNewsDetailsViewModel::class.java)
                .bookmarkedNewsDetailsViewState.value
            findViewById<TextView>(R.id.bookmarked_news_error_message).setText(when (state) {
                is NewsForbidden -> R.string.module_companynews_bookmark_forbidden
                is NewsNotAvailableForSpecificLanguage -> R.string.module_companynews_bookmark_not_available
                is NewsNotFound, null -> R.string.module_companynews_bookmark_not_found
            })
            findViewById<TextView>(R.id.bookmarked_news_error_name).text = arguments?.getString(NewsConstants.KEY_TOPIC_NAME)
            findViewById<TextView>(R.id.bookmarked_news_error_link).text = arguments?.getString(NewsConstants.KEY_TOPIC_ID)
        }
}
