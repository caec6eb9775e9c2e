package co.novemberfive.android.collections.bindable.view

/** A list item view that shows a model of type [T]. */
interface IBindableListViewItem<T> {
    fun bind(model: T, position: Int)
}
