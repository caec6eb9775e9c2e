package co.galvania.android.core.data.collection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem

/**
 * Shows [collection]: each item in the layout registered for its class in [layouts], whose root
 * view binds it. [itemClickListener] gets the tapped view and position.
 */
class MultiTypeBindableRecyclerViewAdapter<T : Any>(
    context: Context,
    private val layouts: List<Pair<Int, Class<out T>>>,
    private var itemClickListener: ((View, Int) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    var collection: List<T>? = null

    fun setItemClickListener(listener: (view: View, position: Int) -> Unit) {
        itemClickListener = listener
    }

    override fun getItemCount() = collection?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val item = collection!![position]
        return layouts.indexOfFirst { it.second.isInstance(item) }.takeIf { it >= 0 }
            ?: throw IllegalArgumentException("No layout registered for ${item.javaClass.name}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(layouts[viewType].first, parent, false)) {}

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as IBindableListViewItem<T>).bind(collection!![position], position)
        itemClickListener?.let { listener -> holder.itemView.setOnClickListener { listener(it, holder.adapterPosition) } }
    }
}
