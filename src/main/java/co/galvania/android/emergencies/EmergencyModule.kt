/*
 * Registers the emergencies feature with the app's module system: its names, its Koin bindings
 * from EmergencyModuleDI, its in-app destination and the layout for emergency cards. Its sync
 * observable runs EmergencyService.sync and wraps each boolean result in a ModuleSyncResult that
 * carries this module.
 */
package co.galvania.android.emergencies

import android.content.Context
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.emergencies.card.EmergencyCard
import com.appstrakt.android.spencer.core.config.SpencerConfig
import com.appstrakt.android.spencer.core.data.card.view.DbCard
import com.appstrakt.android.spencer.core.data.sync.ModuleSyncResult
import co.galvania.android.core.module.AbstractModule
import io.reactivex.Observable

/**
 * Emergencies: the user's emergencies become cards in the feed, and a link opens one.
 */
class EmergencyModule(context: Context, spencerConfig: SpencerConfig) : AbstractModule(context, spencerConfig) {

    /**
     * The service is resolved from Koin lazily, on first use, so the EmergencyModuleDI bindings
     * must be loaded before syncObservable is read.
     */
    private val emergencyService: EmergencyService by getKoin().inject()

    override fun getModuleName() = EmergencyConstants.MODULE_NAME

    override fun getAnalyticsName() = EmergencyConstants.ANALYTICS_NAME

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = listOf(EmergencyModuleDI())

    override fun getInAppDestinations(): List<Any> = listOf(EmergencyDestination(context))

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>> =
        hashMapOf(EmergencyCard.CARD_TYPE to Pair(R.layout.card_emergency, EmergencyCard::class.java))

    override val syncObservable: Observable<ModuleSyncResult>
        get() = emergencyService.sync().map { ModuleSyncResult(this, EmergencyConstants.ANALYTICS_NAME, it) }
}
