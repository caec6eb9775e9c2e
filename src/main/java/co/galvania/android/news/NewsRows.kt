package co.galvania.android.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.appstrakt.android.spencer.news.R

/**
 * Adds a tappable news_list_item row (title and an optional second line) to this list.
 */
internal fun ViewGroup.addNewsRow(title: String, meta: String?, onClick: () -> Unit) {
    val row = LayoutInflater.from(context).inflate(R.layout.news_list_item, this, false)
    row.findViewById<TextView>(R.id.news_item_title).text = title
    row.findViewById<TextView>(R.id.news_item_meta).apply {
        text = meta
        visibility = if (meta.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    row.setOnClickListener { onClick() }
    addView(row)
}
