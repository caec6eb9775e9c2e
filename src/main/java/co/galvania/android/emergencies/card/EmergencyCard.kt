/*
 * Defines the feed card type for one emergency, which renders as a single basic list cell showing
 * the emergency title. When the card is built from a config object, its creation date is set to
 * the emergency's publication time in epoch milliseconds, so the card is dated by when the
 * emergency was published.
 */
package co.galvania.android.emergencies.card

import android.content.Context

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicModel

import com.appstrakt.android.spencer.core.data.card.SpencerTemplateCard

class EmergencyCard : SpencerTemplateCard<EmergencyCardConfig> {

    companion object {
        const val CARD_TYPE = "card_emergency"
    }

    @Suppress("unused")
    constructor() : super()

    constructor(config: EmergencyCardConfig) : super(CARD_TYPE, config) {
        // add creation date (publishedAt) to the card
        creationDate = config.emergency.publishedAt.millis
    }

    /**
     * Builds the card from a serialized config string; this constructor itself does not assign
     * creationDate.
     */
    @Suppress("unused")
    constructor(config: String) : super(CARD_TYPE, config)

    override fun createCardComponents(context: Context, model: EmergencyCardConfig, position: Int): List<ComponentModel> {
        return listOf(
            ListCellBasicModel(model.emergency.title)
        )
    }
}
