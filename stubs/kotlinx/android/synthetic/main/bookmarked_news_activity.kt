// Stands in for the view accessors the Kotlin Android Extensions plugin generated for layout bookmarked_news_activity.
package kotlinx.android.synthetic.main.bookmarked_news_activity

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import com.appstrakt.android.spencer.news.R

val Activity.bookmarkedNewsContainer: FrameLayout get() = findViewById(R.id.bookmarkedNewsContainer)
val Activity.bookmarkedNewsBtnSearch: Button get() = findViewById(R.id.bookmarkedNewsBtnSearch)
