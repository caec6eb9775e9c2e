/*
 * Two card component models, each with a factory in its companion that just calls the constructor.
 */
package co.galvania.android.core.components.card.cell

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewStyle
import org.joda.time.DateTime

/** A card's header: icon, title, time since [date] and an optional location. */
class CardCellHeaderModelNew(
    val icon: ImageViewStyle,
    val date: DateTime,
    val title: String,
    val location: String?,
    val locationIcon: ImageViewStyle?
) : ComponentModel() {
    companion object {
        /**
         * Builds the header straight from its arguments, with the date unchanged. The result is
         * never null, even though the return type allows it.
         */
        fun withUpdatedDate(icon: ImageViewStyle, date: DateTime, title: String, location: String?, locationIcon: ImageViewStyle?): ComponentModel? =
            CardCellHeaderModelNew(icon, date, title, location, locationIcon)
    }
}

/** A card's footer: one button. */
class CardCellFooterModel(val text: String, val onClick: () -> Unit) : ComponentModel() {
    companion object {
        /**
         * Same as the constructor, but typed as ComponentModel so the result can go into component
         * lists.
         */
        fun singleButton(text: String, onClick: () -> Unit): ComponentModel = CardCellFooterModel(text, onClick)
    }
}
