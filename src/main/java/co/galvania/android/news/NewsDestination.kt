/*
 * Handles the news module's route URLs. Each @Route method reads the CoreActivity and query
 * parameters from RouteOptions and returns false when it cannot act on the request. The overview
 * and detail routes build an activity intent from the parameters and start it. The attachment
 * route downloads the file through NewsService and turns it into a content URI with FileProvider.
 * It then starts a viewer with that URI and shows a loading indicator on the activity while the
 * download runs.
 */
package co.galvania.android.news

import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.detail.NewsDetailActivity
import co.galvania.android.news.news.overview.NewsOverviewActivity

import com.appstrakt.android.spencer.core.navigation.route.Route
import com.appstrakt.android.spencer.core.navigation.route.RouteOptions

import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.core.KoinComponent
import org.koin.core.inject

class NewsDestination(val context: Context) : KoinComponent {

    /**
     * Koin's inject() is lazy, so NewsService is first resolved when an attachment is opened.
     */
    private val newsService: NewsService by inject()

    @Route(url = NewsConstants.DESTINATION_NEWS_OVERVIEW)
    fun openNewsOverview(
        options: RouteOptions
    ): Boolean {
        // A route can't start a screen without an activity, so it reports the request as
        // unhandled.
        val act = options.coreActivity ?: return false

        // If a topic id is given, the overview opens with that topic pre-selected. The topic name
        // is optional and is passed as null when it is absent.
        if (options.queryParameters.containsKey(NewsConstants.KEY_TOPIC_ID)) {
            val intent = NewsOverviewActivity.createWithPreSelectedTopic(
                act,
                options.queryParameters[NewsConstants.KEY_TOPIC_ID]!!,
                options.queryParameters[NewsConstants.KEY_TOPIC_NAME]
            )
            // Only this topic intent carries the analytics module name. The plain overview intent
            // below has no extras.
            intent.putExtra("module_analytics_name", NewsConstants.MODULE_ANALYTICS_NAME)
            act.startActivity(intent)

            return true
        }

        act.startActivity(NewsOverviewActivity.create(act))
        return true
    }

    @Route(url = NewsConstants.DESTINATION_ITEM_DETAIL)
    fun onOpenNewsDetail(
        options: RouteOptions
    ): Boolean {
        // The log call runs before the activity check, so it is written even when the route
        // returns false.
        ServiceProvider.get(LoggingService::class.java).log(this, "Hitting news detail")
        val act = options.coreActivity ?: return false

        return openDetail(act, options.queryParameters)
    }

    private fun openDetail(act: CoreActivity, args: Map<String, String>): Boolean {
        // Both keys must be present or the route returns false. The value of is_public is never
        // read here.
        if (!args.containsKey(NewsConstants.KEY_NEWS_ITEM_ID) || !args.containsKey("is_public")) return false

        // toInt() throws NumberFormatException if the id is not numeric. For example, "42" becomes
        // 42 but "42a" throws.
        val intent = NewsDetailActivity.create(
            act,
            args[NewsConstants.KEY_NEWS_ITEM_ID]!!.toInt()
        )
        intent.putExtra("module_analytics_name", NewsConstants.MODULE_ANALYTICS_NAME)
        // "details" is optional. When it is missing, a null String extra is stored.
        intent.putExtra("details", args["details"])

        act.startActivity(intent)
        return true
    }

    @Route(url = NewsConstants.DESTINATION_ITEM_DETAIL_ATTACHMENT)
    fun onOpenAttachment(
        options: RouteOptions
    ): Boolean {
        val act = options.coreActivity ?: return false

        val id = options.queryParameters[NewsConstants.KEY_NEWS_ITEM_ID]
        val attachmentId = options.queryParameters[NewsConstants.KEY_ATTACHMENT_ID]

        // Both ids are required. If either is missing, the route returns false and no download
        // starts.
        if (id == null || attachmentId == null) return false

        openAttachment(act, id.toInt(), attachmentId)
        // This returns true as soon as the download is started, before it succeeds or fails.
        return true
    }

    fun openAttachment(act: CoreActivity, newsId: Int, attachmentId: String) {
        // doOnSubscribe shows the loading indicator. doOnComplete hides it only when the stream
        // completes normally, so the error handler below must hide it too.
        newsService.fetchNewsAttachment(newsId, attachmentId)
            .bindOnLifecycle(act)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { act.showLoading() }
            .doOnComplete { act.hideLoading() }
            // expose the downloaded file to the viewer app through the file provider
            .map { file -> FileProvider.getUriForFile(act, act.packageName + ".fileprovider", file) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { uri ->
                    ServiceProvider.get(LoggingService::class.java)
                        .log(this, "Opening attachment $attachmentId of news item $newsId")
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
                    // The authority above must match a FileProvider declared with packageName +
                    // ".fileprovider".
                    act.startActivity(
                        Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    )
                },
                {
                    // doOnComplete does not run on error, so the indicator is hidden here as well.
                    act.hideLoading()
                    ServiceProvider.get(LoggingService::class.java)
                        .log(this, "Failed to open attachment $attachmentId of news item $newsId")
                }
            )
    }
}
