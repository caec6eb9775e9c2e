/*
 * Binds a Retrofit-built IEmergencyService and, as a singleton, an EmergencyService built from it
 * and a FeedService resolved from Koin.
 */
package co.galvania.android.emergencies

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.emergencies.api.IEmergencyService
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

class EmergencyModuleDI : ModuleDIProvider() {

    override fun getNetworkInterfaces(): List<Class<*>> = listOf(IEmergencyService::class.java)

    override fun getDi(): Module = module {
        single<IEmergencyService> { get<Retrofit>().create(IEmergencyService::class.java) }
        single { EmergencyService(get(), get()) }
    }
}
