/*
 * Loads one news item by the id in its intent and shows its title, date, optional author and HTML
 * content, with a reactions footer below. The item is kept in a field that a like toggle replaces
 * with the server's answer, rebinding the same footer view. The first successful toggle stores a
 * preference that stops the footer's explainer from showing again. On finish, the last known like
 * state and counts go back to the caller as the activity result, but only once an item has loaded.
 */
package co.galvania.android.news.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.componentsv2.footer.NewsReactionActionModel
import co.galvania.android.core.componentsv2.footer.NewsReactionActionView
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.news.NewsConstants
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.model.NewsItem
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.appstrakt.android.spencer.news.R
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.format.DateTimeFormat
import org.koin.android.ext.android.inject

/**
 * One news item with its reactions footer; on finishing it returns the item's like state and
 * counts.
 */
class NewsDetailActivity : CoreActivity() {

    companion object {
        const val KEY_IS_LIKED = "KEY_IS_LIKED"
        const val KEY_NEW_LIKE_COUNT = "KEY_NEW_LIKE_COUNT"
        const val KEY_NEW_COMMENT_COUNT = "KEY_NEW_COMMENT_COUNT"
        /**
         * Preference flag set after the first successful like toggle; while unset, a likeable item
         * shows the footer's explainer.
         */
        private const val PREF_TUTORIAL_SEEN = "module_companynews_reactions_tutorial_seen"

        /**
         * Callers start this with startActivityForResult to get the like state and counts back
         * from finish.
         */
        fun create(context: Context, id: Int): Intent =
            Intent(context, NewsDetailActivity::class.java).putExtra(NewsConstants.KEY_NEWS_ITEM_ID, id)
    }

    private val newsService: NewsService by inject()
    private val prefs by lazy { getSharedPreferences(NewsConstants.MODULE_NAME, MODE_PRIVATE) }
    /**
     * Null until the fetch succeeds; toggleLike and finish do nothing with it before then.
     */
    private var item: NewsItem? = null
    /**
     * Created on the first showReactions and rebound afterwards, so the container never holds two
     * footers.
     */
    private var footer: NewsReactionActionView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_detail_activity)
        // A missing id extra becomes -1 and is passed to the service unchanged.
        newsService.fetchNewsItem(intent.getIntExtra(NewsConstants.KEY_NEWS_ITEM_ID, -1))
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                show(it)
            }, {
                hideLoading()
                ServiceProvider.get(LoggingService::class.java).log(this, it)
                // On failure the title view shows the error text and the other fields stay empty.
                findViewById<TextView>(R.id.news_detail_title).setText(R.string.module_companynews_error)
            })
    }

    override fun getScreenName() = "screen_module_companynews_detail"

    private fun show(newsItem: NewsItem) {
        item = newsItem
        findViewById<TextView>(R.id.news_detail_title).text = newsItem.title
        findViewById<TextView>(R.id.news_detail_date).text = DateTimeFormat.mediumDateTime().print(newsItem.publishedAt)
        findViewById<TextView>(R.id.news_detail_author).apply {
            text = newsItem.author?.let { getString(R.string.module_companynews_by_author, it) }
            // Author is null unless the item shows its author, so the line is hidden in that case.
            visibility = if (newsItem.author == null) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.news_detail_content).text =
            HtmlCompat.fromHtml(newsItem.content.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
        showReactions(newsItem)
    }

    private fun showReactions(newsItem: NewsItem) {
        // The liked state picks both the icon tint and the button colour, so the two always match.
        val color = if (newsItem.likedByUser) R.color.news_liked else R.color.news_not_liked
        val model = NewsReactionActionModel(
            btnLeftImg = ImageViewStyle(R.drawable.ico_like, color),
            btnLeftTitle = getString(if (newsItem.likedByUser) R.string.module_companynews_liked else R.string.module_companynews_like),
            btnLeftListener = if (newsItem.isLikeable) { _ -> toggleLike() } else null,
            btnLeftTouchListener = null,
            btnLeftColor = ContextCompat.getColor(this, color),
            summaryCount = newsItem.likeCount,
            summaryImages = newsItem.reactionIcons.map { ImageViewSource(it, "image") },
            showExplainer = newsItem.isLikeable && !prefs.getBoolean(PREF_TUTORIAL_SEEN, false)
        )
        val container = findViewById<FrameLayout>(R.id.news_detail_footer)
        // The first call inflates the footer from the model and adds it to the container; later
        // calls reuse the stored view.
        val view = footer ?: (ComponentResolver().createViewFromModel(this, model, container) as NewsReactionActionView)
            .also { container.addView(it); footer = it }
        view.bind(model, 0)
    }

    private fun toggleLike() {
        val current = item ?: return
        // Asks for the opposite of the current state: liked sends false, not liked sends true.
        newsService.setLiked(current.id, !current.likedByUser)
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                prefs.edit().putBoolean(PREF_TUTORIAL_SEEN, true).apply()
                // The item takes the like state, count and icons from the server's answer while
                // keeping its comment count; e.g. an answer of liked=true, like_count=4 redraws
                // the footer as liked with 4.
                item = current.copy(likedByUser = it.liked, likeCount = it.like_count, reactionIcons = it.reaction_icons.orEmpty()).also(::showReactions)
            }, { ServiceProvider.get(LoggingService::class.java).log(this, it) })
    }

    /**
     * With no loaded item no result is set, so the caller gets the default cancelled result.
     */
    override fun finish() {
        item?.let {
            setResult(RESULT_OK, Intent()
                .putExtra(KEY_IS_LIKED, it.likedByUser)
                .putExtra(KEY_NEW_LIKE_COUNT, it.likeCount)
                .putExtra(KEY_NEW_COMMENT_COUNT, it.commentCount))
        }
        super.finish()
    }
}
