/*
 * Loads all news topics and shows them in a ViewPager with a custom tab strip, one tab per topic.
 * The tabs and pager are kept in step both ways: a tab click moves the pager, and a page change
 * marks the matching tab selected. An optional topic id in the intent picks the starting page, and
 * an optional topic name sets the title. On load failure only an error view is shown.
 */
package co.galvania.android.news.news.overview

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.news.NewsConstants
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.model.NewsTopic
import co.galvania.android.news.news.detail.NewsOverviewFragmentPagerAdapter
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.appstrakt.android.spencer.news.R
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject

/**
 * One tab per news topic, each listing the topic's items; the given topic is preselected.
 */
class NewsOverviewActivity : CoreActivity() {

    companion object {
        fun create(act: CoreActivity): Intent = Intent(act, NewsOverviewActivity::class.java)

        /**
         * The topic name may be null, in which case the activity falls back to the default
         * overview title.
         */
        fun createWithPreSelectedTopic(act: CoreActivity, topicId: String, topicName: String?): Intent =
            create(act).putExtra(NewsConstants.KEY_TOPIC_ID, topicId).putExtra(NewsConstants.KEY_TOPIC_NAME, topicName)
    }

    private val newsService: NewsService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_overview_activity)
        title = intent.getStringExtra(NewsConstants.KEY_TOPIC_NAME) ?: getString(R.string.module_companynews_overview_title)
        // The loading indicator appears on subscribe and is hidden on both success and failure.
        newsService.fetchTopics()
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                showTopics(it)
            }, {
                hideLoading()
                ServiceProvider.get(LoggingService::class.java).log(this, it)
                findViewById<View>(R.id.news_overview_error).visibility = View.VISIBLE
            })
    }

    override fun getScreenName() = "screen_module_companynews_overview"

    private fun showTopics(topics: List<NewsTopic>) {
        val pager = findViewById<ViewPager>(R.id.news_overview_pager)
        val tabs = findViewById<LinearLayout>(R.id.news_overview_tabs)
        val adapter = NewsOverviewFragmentPagerAdapter(this, topics, supportFragmentManager)
        pager.adapter = adapter
        // Tab views come from the adapter, one per topic index, so tab i and page i always refer
        // to the same topic.
        topics.indices.forEach { position ->
            tabs.addView(adapter.getTabView(position).apply {
                findViewById<TextView>(R.id.tab_title).text = adapter.getPageTitle(position)
                setOnClickListener { pager.currentItem = position }
            })
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectTab(tabs, position)
        })
        // indexOfFirst gives -1 when no topic matches or the extra is absent, which is clamped to
        // page 0; e.g. topics [a, b, c] with id "b" selects 1, and an unknown id selects 0.
        val selected = topics.indexOfFirst { it.id == intent.getStringExtra(NewsConstants.KEY_TOPIC_ID) }.coerceAtLeast(0)
        pager.currentItem = selected
        // Called directly because onPageSelected fires only when the page changes, so staying on
        // page 0 would leave every tab unselected.
        selectTab(tabs, selected)
    }

    private fun selectTab(tabs: LinearLayout, position: Int) {
        // Exactly the tab at position is selected; an out-of-range position selects none.
        for (i in 0 until tabs.childCount) tabs.getChildAt(i).isSelected = i == position
    }
}
