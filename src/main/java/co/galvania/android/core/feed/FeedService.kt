package co.galvania.android.core.feed

import com.appstrakt.android.spencer.core.data.card.SpencerTemplateCard
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The dashboard's cards, newest first. A card equal in type and configuration to one already
 * there replaces it, so a new sync does not repeat cards.
 */
class FeedService {

    private val subject = BehaviorSubject.createDefault<List<SpencerTemplateCard<*>>>(emptyList())

    val cards: Observable<List<SpencerTemplateCard<*>>>
        get() = subject

    @Synchronized
    fun addCard(card: SpencerTemplateCard<*>) {
        subject.onNext((subject.value!!.filterNot { it.cardType == card.cardType && it.config == card.config } + card)
            .sortedByDescending { it.creationDate })
    }
}
