/*
 * Supplies one NewsOverviewTopicFragment page per topic, in list order, and uses the topic's name
 * from getName(context) both as the page title and as the fragment's title argument;
 * FragmentStatePagerAdapter calls getItem whenever it needs to build a page.
 */
package co.galvania.android.news.news.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.news.model.NewsTopic
import com.appstrakt.android.spencer.news.R

class NewsOverviewFragmentPagerAdapter(private val context: Context, private val topics: List<NewsTopic>, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return NewsOverviewTopicFragment.create(topics[position].id, topics[position].getName(context), GenericAnalyticsEntryPoint.OVERVIEW)
    }

    override fun getCount(): Int = topics.size


    override fun getPageTitle(position: Int): CharSequence? {
        return topics[position].getName(context)
    }

    /**
     * The tab layout is inflated without a parent, so the caller must attach it and fill it in.
     */
    fun getTabView(position: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.customtab, null)
    }

}
