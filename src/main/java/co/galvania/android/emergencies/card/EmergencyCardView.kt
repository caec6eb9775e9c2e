/*
 * Binds an emergency card to its view by setting the title text, a relative "time since published"
 * label and a tinted error icon. It also makes the whole view open the emergency detail screen
 * when tapped. bind runs the base class binding first and then reads the parsed config. If parsing
 * yields null, none of the fields is set and no click handler is attached, so the view keeps
 * whatever it held before.
 */
package co.galvania.android.emergencies.card

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import co.novemberfive.android.kotlin.onClick
import co.novemberfive.android.ui.widget.NoveTextView
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.emergencies.EmergencyDetailActivity
import co.galvania.android.emergencies.R

import com.appstrakt.android.spencer.core.data.card.view.SpencerCardView

class EmergencyCardView : SpencerCardView<EmergencyCard> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(model: EmergencyCard, position: Int) {
        super.bind(model, position)
        model.getParsedConfig()?.let { config ->
            this.onClick {
                this.contentCardClick(this.context, config, position)
            }

            this.findViewById<NoveTextView>(R.id.txt_title).text = config.emergency.title
            // The relative time is computed once, at bind time, using the FULL string variant, so
            // the label changes only when the card is bound again.
            this@EmergencyCardView.findViewById<NoveTextView>(R.id.txt_published_at).text =
                SpencerDateTimeFormat.calculateTimeSince(
                    context = this.context,
                    dateTime = config.emergency.publishedAt,
                    stringVersion = SpencerDateTimeFormat.Companion.StringVersion.FULL
                )

            this@EmergencyCardView.findViewById<ImageView>(R.id.icon_left).applyStyle(
                ImageViewStyle(
                    drawableRes = R.drawable.ico_error_solid,
                    tintRes = R.color.icon_emergency
                )
            )
        }
    }

    /**
     * Starts the detail activity with the emergency and records the card, identified by its card
     * type, as the analytics entry point.
     */
    internal fun contentCardClick(context: Context, model: EmergencyCardConfig, position: Int) {
        context.startActivity(
            EmergencyDetailActivity.create(
                context,
                model.emergency,
                GenericAnalyticsEntryPoint.CARD,
                EmergencyCard.CARD_TYPE
            )
        )
    }
}
