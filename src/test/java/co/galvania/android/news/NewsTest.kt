/*
 * Checks the company news module against the backend data: the topic overview, the detail's like
 * and the result it returns, opening an attachment through the file provider, bookmarks and their
 * unavailable screens, search cells, the reaction count text, clearing of footer listeners on
 * rebind, and routes missing their keys. The helpers read the live news JSON, build item URLs on
 * the backend and navigate by module path from the top activity.
 */
package co.galvania.android.news

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import co.galvania.android.AppTest
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.list.icon.IconView
import co.galvania.android.core.componentsv2.footer.NewsReactionActionModel
import co.galvania.android.core.componentsv2.footer.NewsReactionActionView
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.utils.SpencerNumberFormat
import co.galvania.android.news.bookmarks.BookmarksActivity
import co.galvania.android.news.bookmarks.details.BookmarkedNewsDetailsActivity
import co.galvania.android.news.detail.NewsDetailActivity
import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.appstrakt.android.spencer.news.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class NewsTest : AppTest() {

    private val news get() = backend.data.getAsJsonObject("news")
    /**
     * Finds an item by id in the live backend list. first throws if no item has that id.
     */
    private fun item(id: Int) = news.getAsJsonArray("items").map { it.asJsonObject }.first { it["id"].asInt == id }
    /**
     * The absolute item URL on the backend that bookmarked details are created from.
     */
    private fun link(id: Int) = backend.url + "api/news/items/$id"
    /**
     * Routes a module_companynews path from the top activity and returns the result of navigate.
     */
    private fun go(link: String) = get<RouteManager>().navigate(top as CoreActivity, Uri.parse("spencer://module_companynews/$link"))

    @Test
    fun overviewShowsTopicTabsWithThePreselectedOneAndOpensADetail() {
        // The topic id and name in the start link preselect the Events tab and set the title.
        val act = launcher("spencer://module_companynews/overview?KEY_TOPIC_ID=events&KEY_TOPIC_NAME=Events")
        waitFor(text = "Parking at the Brussels office")
        waitFor(text = "Summer party")
        assertEquals("Events", act.title.toString())
        assertEquals(listOf("Company", "Events"), texts(act.findViewById<ViewGroup>(R.id.news_overview_tabs)))
        // Index 1 is the second tab, Events.
        assertEquals(1, act.findViewById<ViewPager>(R.id.news_overview_pager).currentItem)
        // Maps each page fragment's topic id to the texts of its view, so each page can be checked
        // to list only its own topic.
        val pages = (act as FragmentActivity).supportFragmentManager.fragments.associate { it.requireArguments().getString("KEY_TOPIC_ID") to texts(it.requireView()) }
        assertTrue(pages["events"]!!.contains("Summer party") && !pages["events"]!!.contains("Quarterly results"))
        assertTrue(pages["company"]!!.contains("Quarterly results") && !pages["company"]!!.contains("Summer party"))
        assertTrue(tap("Summer party") is NewsDetailActivity)
        waitFor(text = "Join us for the summer party on the rooftop of the Antwerp office.")
    }

    @Test
    fun detailLikeTogglesOnTheBackendAndIsReturned() {
        val detail = launcher("spencer://module_companynews/item_detail?news_item_id=1&is_public=true")
        waitFor(text = "By Ann Peeters")
        // Item 1's like count is shown in thousands form.
        waitFor(text = "12k")
        waitFor(text = "Press and hold the like button to react to news in Spencer.")
        assertTrue(detail.findViewById<ViewGroup>(R.id.reactions_container).getChildAt(0) is IconView)
        tap("Like")
        waitFor(text = "Liked")
        // The like reached the backend: the count rose to 12346, and u-1 is the only user who
        // liked it.
        assertEquals(12346, item(1)["like_count"].asInt)
        assertEquals("u-1", item(1)["liked_by"].asJsonArray.single().asString)
        // Once the item is liked, the press-and-hold hint is gone.
        assertFalse(texts().any { it.startsWith("Press and hold") })
        detail.finish()
        // After finish, the result intent carries the liked flag and the new like and comment
        // counts for the caller.
        val result = shadowOf(detail).resultIntent
        assertTrue(result.getBooleanExtra(NewsDetailActivity.KEY_IS_LIKED, false))
        assertEquals(12346, result.getIntExtra(NewsDetailActivity.KEY_NEW_LIKE_COUNT, 0))
        assertEquals(4, result.getIntExtra(NewsDetailActivity.KEY_NEW_COMMENT_COUNT, 0))
    }

    @Test
    fun attachmentOpensThroughTheFileProviderAndAFailureHidesLoading() {
        // The attachment route sends an ACTION_VIEW intent out of the app at once. external holds
        // the intents sent to other apps.
        val act = launcher("spencer://module_companynews/item_detail/attachment?news_item_id=1&attachmentId=a-1")
        val view = external.single()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(app.packageName + ".fileprovider", view.data!!.authority)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading the granted URI through the content resolver returns the attachment's text.
        assertEquals("09:00 Welcome\n10:00 Tour of the building\n12:00 Lunch", app.contentResolver.openInputStream(view.data!!)!!.reader().readText())
        assertNull(act.findViewById<View>(R.id.loader))
        // An unknown attachment id still passes the route. The loader shows while loading, is
        // removed when the failure arrives, and the failure is logged. No second intent is sent.
        assertTrue(go("item_detail/attachment?news_item_id=1&attachmentId=nope"))
        assertNotNull(act.findViewById<View>(R.id.loader))
        settle()
        assertNull(act.findViewById<View>(R.id.loader))
        assertEquals(1, external.size)
        assertTrue(ShadowLog.getLogsForTag("NewsDestination").any { it.msg.startsWith("Failed to open attachment nope") })
    }

    @Test
    fun bookmarksOpenTheDetailAndTakeItsCountsOrTheUnavailableScreen() {
        signIn()
        val list = start(Intent(app, BookmarksActivity::class.java))
        // tap returns the activity it opened, here the detail of the bookmarked item.
        val detail = tap("Summer party")!!
        tap("Liked")
        waitFor(text = "Like")
        detail.finish()
        settle()
        // Hands the detail's result code and intent to the list through its shadow, as the system
        // would on return.
        shadowOf(list).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        // The list row takes its counts from the returned result.
        waitFor(list, "9998 likes · 12 comments")
        // A bookmark the user can no longer read opens BookmarkedNewsDetailsActivity instead of
        // the news detail.
        assertTrue(tap("Board minutes") is BookmarkedNewsDetailsActivity)
        waitFor(text = "You no longer have access to this publication")
    }

    @Test
    fun bookmarkedDetailsToggleTheBookmarkAndShowWhyUnavailable() {
        signIn()
        val act = start(BookmarkedNewsDetailsActivity.createWithBookmarkedNews(app, link(3), "Board minutes"))
        waitFor(text = "Board minutes")
        waitFor(text = link(3))
        val button = act.findViewById<ImageView>(R.id.bookmarkedNewsDetailsBtnBookmarks)
        // Drawables from the same resource share a constant state, so this checks which icon the
        // button shows.
        fun shows(icon: Int) = assertSame(act.getDrawable(icon)!!.constantState, button.drawable.constantState)
        shows(R.drawable.ico_bookmark_solid)
        button.performClick()
        settle()
        // The first click marks the second backend bookmark as removed and switches to the outline
        // icon. The second click restores both.
        assertTrue(news.getAsJsonArray("bookmarks")[1].asJsonObject["removed"].asBoolean)
        shows(R.drawable.ico_bookmark)
        assertTrue(ShadowLog.getLogsForTag("SpencerNewsAnalytics").any { it.msg == "Unbookmark \"Board minutes\" (${link(3)})" })
        button.performClick()
        settle()
        assertFalse(news.getAsJsonArray("bookmarks")[1].asJsonObject["removed"].asBoolean)
        shows(R.drawable.ico_bookmark_solid)
        // Other links show their reason: item 4 is not in the user's language, and item 99 does
        // not exist.
        start(BookmarkedNewsDetailsActivity.createWithBookmarkedNews(app, link(4), "Gent"))
        waitFor(text = "This publication is not available in your language")
        start(BookmarkedNewsDetailsActivity.createWithBookmarkedNews(app, link(99), "Retired"))
        waitFor(text = "This publication no longer exists")
    }

    @Test
    fun searchHitsBecomeCellsThatOpenTheDetail() {
        signIn()
        start(Intent(app, BookmarksActivity::class.java))
        val search = tap("Search news")!!
        assertTrue(search is SearchDetailActivity)
        // Setting the field text is enough to start the search. No key press is sent.
        search.findViewById<EditText>(R.id.search_detail_field).setText("office")
        waitFor(text = "Parking at the Brussels office")
        val cells = texts(search.findViewById<ViewGroup>(R.id.search_detail_results))
        // Each hit gives a title and a text. For the second hit the text is an excerpt with dots
        // around it rather than the body.
        assertEquals(listOf(
            "New office opens in Antwerp", "Our new office at the Meir opens on Monday. Everyone is welcome at the opening reception.",
            "Summer party", "...on the rooftop of the Antwerp office....",
            "Parking at the Brussels office", "The car park closes for works in July."), cells)
        assertTrue(tap("Summer party") is NewsDetailActivity)
        waitFor(text = "Join us for the summer party on the rooftop of the Antwerp office.")
    }

    @Test
    fun reactionCountReadsEmptyNumberOrThousands() {
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        // Builds a footer view from a model with n in the count position, binds it and returns the
        // right-hand count text.
        fun count(n: Int): String {
            val model = NewsReactionActionModel(null, "Like", null, null, 0, n, emptyList(), false)
            val view = ComponentResolver().createViewFromModel(context, model, FrameLayout(context)) as NewsReactionActionView
            view.bind(model, 0)
            return view.findViewById<TextView>(R.id.txt_action_right).text.toString()
        }
        // Zero prints as empty, 9999 matches SpencerNumberFormat.print, and 12345 prints as 12k.
        assertEquals("", count(0))
        assertEquals(SpencerNumberFormat.print(9999), count(9999))
        assertEquals("12k", count(12345))
    }

    @Test
    fun reboundFooterDropsTheListenersOfTheOldModel() {
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        var taps = 0
        // The left click listener counts taps. A touch listener is also set, so that its removal
        // can be checked.
        val likeable = NewsReactionActionModel(null, "Like", { _ -> taps++ }, View.OnTouchListener { _, _ -> false }, 0, 1, emptyList(), false)
        val view = ComponentResolver().createViewFromModel(context, likeable, FrameLayout(context)) as NewsReactionActionView
        val left = view.findViewById<View>(R.id.container_action_left)
        view.bind(likeable, 0)
        left.performClick()
        // Rebinding the same view with both left listeners null must drop them: the second click
        // is not counted and no touch listener remains.
        view.bind(likeable.copy(btnLeftListener = null, btnLeftTouchListener = null), 0)
        left.performClick()
        assertEquals(1, taps)
        assertNull(shadowOf(left).onTouchListener)
    }

    @Test
    fun routesWithoutTheirKeysReturnFalse() {
        launcher()
        // Each route lacks one required key, so navigate returns false and no activity is started.
        assertFalse(go("item_detail?news_item_id=1"))
        assertFalse(go("item_detail?is_public=true"))
        assertFalse(go("item_detail/attachment?news_item_id=1"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
