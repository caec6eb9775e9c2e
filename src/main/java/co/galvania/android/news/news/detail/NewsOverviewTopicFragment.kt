/*
 * Lists the news items of one topic as rows of title and medium-format date, each opening the
 * item's detail activity on tap. The topic id, name and entry point travel in the fragment
 * arguments, filled only by create. Loading starts in onViewCreated, and its subscription goes
 * into the fragment's compositeDisposable. The shared empty view shows either the no-items text or
 * the error text.
 */
package co.galvania.android.news.news.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.news.addNewsRow
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.detail.NewsDetailActivity
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.appstrakt.android.spencer.news.R
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject

/**
 * The news items of one topic; tapping one opens its detail.
 */
class NewsOverviewTopicFragment : CoreFragment() {

    /**
     * Argument keys are private, so create is the only way to fill them.
     */
    companion object {
        private const val KEY_ID = "KEY_TOPIC_ID"
        private const val KEY_NAME = "KEY_TOPIC_NAME"
        private const val KEY_ENTRY_POINT = "KEY_ENTRY_POINT"

        /**
         * The entry point is stored by its name and read back only for the log line.
         */
        fun create(id: String, name: String, entryPoint: GenericAnalyticsEntryPoint): Fragment =
            NewsOverviewTopicFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ID, id)
                    putString(KEY_NAME, name)
                    putString(KEY_ENTRY_POINT, entryPoint.name)
                }
            }
    }

    override val screenName = "screen_module_companynews_topic"

    private val newsService: NewsService by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.news_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.news_list)
        val empty = view.findViewById<TextView>(R.id.news_list_empty)
        // Throws when the fragment was built without arguments, so it must come from create.
        val args = requireArguments()
        ServiceProvider.get(LoggingService::class.java)
            .log(this, "Topic ${args.getString(KEY_NAME)} opened from ${args.getString(KEY_ENTRY_POINT)}")
        // The topic id is required; a missing one throws here before any request.
        compositeDisposable.add(newsService.fetchTopicItems(args.getString(KEY_ID)!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                items.forEach { item ->
                    list.addNewsRow(item.title, DateTimeFormat.mediumDate().print(item.publishedAt)) {
                        // Each row starts the detail for its own item id.
                        startActivity(NewsDetailActivity.create(requireContext(), item.id))
                    }
                }
                // The text is always set, but the view is visible only when the topic has no
                // items, e.g. 0 items shows it, 3 items hides it.
                empty.setText(R.string.module_companynews_empty)
                empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }, {
                ServiceProvider.get(LoggingService::class.java).log(this, it)
                // On failure the same view shows the error text and is always visible.
                empty.setText(R.string.module_companynews_error)
                empty.visibility = View.VISIBLE
            }))
    }
}
