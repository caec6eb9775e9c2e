/*
 * Turns the emergencies API into Emergency values and feed cards. fetchUserEmergencies requests
 * the user's list through ApiUtils.addApiLogic, which is also given a function that reads _links
 * and one that requests a page by URI. It then fetches each listed emergency's detail, one after
 * another. sync collects every result and adds one EmergencyCard per emergency to the FeedService.
 * fetchEmergency fetches a single detail by id.
 */
package co.galvania.android.emergencies

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.feed.FeedService
import co.galvania.android.emergencies.EmergencyConstants.API_REQUEST_GET_EMERGENCY_DETAIL
import co.galvania.android.emergencies.EmergencyConstants.API_REQUEST_GET_USER_EMERGENCIES
import co.galvania.android.emergencies.api.IEmergencyService
import co.galvania.android.emergencies.api.model.ApiEmergencyModel
import co.galvania.android.emergencies.card.EmergencyCard
import co.galvania.android.emergencies.card.EmergencyCardConfig
import co.galvania.android.emergencies.model.Emergency
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import io.reactivex.Observable

class EmergencyService(private val api: IEmergencyService, private val feedService: FeedService) {

    /**
     * Every emergency of the user becomes a card in the feed. Emits whether that worked.
     */
    fun sync(): Observable<Boolean> = fetchUserEmergencies()
        .toList()
        .doOnSuccess { emergencies -> emergencies.forEach { feedService.addCard(EmergencyCard(EmergencyCardConfig(it))) } }
        .map { true }
        .onErrorReturn {
            // Any failure in listing, paging or a detail fetch is logged and turned into false.
            // Cards are added only after the whole list has arrived, so when one detail fails, no
            // card is added.
            ServiceProvider.get(LoggingService::class.java).log(this, it)
            false
        }
        .toObservable()

    /**
     * concatMap keeps the list's order and runs one detail request at a time.
     */
    fun fetchUserEmergencies(): Observable<Emergency> =
        ApiUtils.addApiLogic(
            api.requestUserEmergencies(API_REQUEST_GET_USER_EMERGENCIES), API_REQUEST_GET_USER_EMERGENCIES,
            { it._links }, { ApiUtils.addApiLogic(api.requestUserEmergenciesForUri(it, API_REQUEST_GET_USER_EMERGENCIES)) }
        )
            .flatMap { response: ApiResponse -> Observable.fromIterable(response.data) }
            .concatMap { ApiUtils.addApiLogic(api.requestEmergencyForUri(it.href, API_REQUEST_GET_EMERGENCY_DETAIL), API_REQUEST_GET_EMERGENCY_DETAIL) }
            .map { it.toEmergency() }

    fun fetchEmergency(id: String): Observable<Emergency> =
        ApiUtils.addApiLogic(api.requestEmergency(id, API_REQUEST_GET_EMERGENCY_DETAIL), API_REQUEST_GET_EMERGENCY_DETAIL)
            .map { it.toEmergency() }

    /**
     * Only the title, content and publication time are kept.
     */
    private fun ApiEmergencyModel.toEmergency() = Emergency(title, content, published_at)
}
