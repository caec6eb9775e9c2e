package co.galvania.android.core.components.card.cell

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.core.view.ImageView.applyStyle
import co.novemberfive.android.collections.bindable.view.IBindableListViewItem
import co.novemberfive.android.spencer.core.R
import co.novemberfive.android.ui.widget.NoveButton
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
        fun withUpdatedDate(icon: ImageViewStyle, date: DateTime, title: String, location: String?, locationIcon: ImageViewStyle?): ComponentModel? =
            CardCellHeaderModelNew(icon, date, title, location, locationIcon)
    }
}

class CardCellHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CoreItemView<CardCellHeaderModelNew>(context, attrs) {
    override fun bind(model: CardCellHeaderModelNew, position: Int) {
        super.bind(model, position)
        findViewById<ImageView>(R.id.img_card_icon).applyStyle(model.icon)
        findViewById<TextView>(R.id.txt_card_title).text = model.title
        findViewById<TextView>(R.id.txt_card_date).text = SpencerDateTimeFormat.calculateTimeSince(context = context, dateTime = model.date)
        findViewById<View>(R.id.container_card_location).visibility = if (model.location == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.txt_card_location).text = model.location
        findViewById<ImageView>(R.id.img_card_location).applyStyle(model.locationIcon)
    }
}

/** A card's footer: one button. */
class CardCellFooterModel(val text: String, val onClick: () -> Unit) : ComponentModel() {
    companion object {
        fun singleButton(text: String, onClick: () -> Unit): ComponentModel = CardCellFooterModel(text, onClick)
    }
}

class CardCellFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NoveButton(context, attrs), IBindableListViewItem<CardCellFooterModel> {
    override fun bind(model: CardCellFooterModel, position: Int) {
        text = model.text
        setOnClickListener { model.onClick() }
    }
}
