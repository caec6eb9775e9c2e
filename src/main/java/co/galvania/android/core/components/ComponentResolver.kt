/*
 * Maps each component model to the layout its view is inflated from, then binds the model through
 * the layout's root view, which must implement IBindableListViewItem for createBoundView to work.
 * createViewFromModel and createBoundView both go through layoutOf, so a new component only needs
 * an entry in layouts. A model whose class has no entry fails with IllegalArgumentException before
 * anything is inflated.
 */
package co.galvania.android.core.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.list.icon.IconModel
import co.galvania.android.core.componentsv2.footer.NewsReactionActionModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertModel
import co.galvania.android.core.componentsv2.listcell.search.ListCellSearchArticleModel
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem
import co.novemberfive.android.spencer.core.R

/** Inflates the layout of a component model; the layout's root view binds that model. */
class ComponentResolver {

    /**
     * attachToRoot is false, so the view takes the parent's layout params but is not added to it;
     * adding the view is left to the caller.
     */
    fun createViewFromModel(context: Context, model: ComponentModel, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(layoutOf(model), parent, false)

    /** The model's view, bound to it. */
    @Suppress("UNCHECKED_CAST")
    fun createBoundView(context: Context, model: ComponentModel, parent: ViewGroup, position: Int = 0): View =
        createViewFromModel(context, model, parent).also { (it as IBindableListViewItem<ComponentModel>).bind(model, position) }

    /**
     * layouts is public, so other code can read the same layout-to-model table that the resolver
     * uses.
     */
    companion object {
        /** Layout per model class, in the form MultiTypeBindableRecyclerViewAdapter takes. */
        val layouts: List<Pair<Int, Class<out ComponentModel>>> = listOf(
            R.layout.component_icon to IconModel::class.java,
            R.layout.component_divider to DividerModel::class.java,
            R.layout.component_subheader_view to SubHeader::class.java,
            R.layout.component_news_reaction_action to NewsReactionActionModel::class.java,
            R.layout.list_cell_alert to ListCellAlertModel::class.java,
            R.layout.list_cell_search_article to ListCellSearchArticleModel::class.java
        )

        /**
         * The first entry whose class accepts the model by isInstance wins, so order matters: a
         * subclass of IconModel gets component_icon unless its own entry comes earlier in the
         * list.
         */
        fun layoutOf(model: ComponentModel): Int = layouts.firstOrNull { it.second.isInstance(model) }?.first
            ?: throw IllegalArgumentException("No component layout for ${model.javaClass.name}")
    }
}
