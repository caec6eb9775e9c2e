// Stands in for the view accessors the Kotlin Android Extensions plugin generated for layout bookmarked_news_details_activity.
package kotlinx.android.synthetic.main.bookmarked_news_details_activity

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import com.appstrakt.android.spencer.news.R

val Activity.bookmarkedNewsDetailsContainer: FrameLayout get() = findViewById(R.id.bookmarkedNewsDetailsContainer)
val Activity.bookmarkedNewsDetailsBtnBookmarks: ImageView get() = findViewById(R.id.bookmarkedNewsDetailsBtnBookmarks)
