/*
 * Registers the lunch feature with Koin. It lists the Retrofit interface for network setup and
 * binds it, plus a LunchService singleton, in one module.
 */
package co.galvania.android.lunch

import android.content.Context

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.storage.UserSettings
import co.galvania.android.lunch.api.ILunchService

import org.koin.core.module.Module
import org.koin.dsl.module

import retrofit2.Retrofit

class LunchModuleDI(private val context: Context, private val moduleConfig: ModuleConfig?, private val userSettings: UserSettings) : ModuleDIProvider() {

    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf(ILunchService::class.java)
    }

    override fun getDi(): Module {
        return module {
            single<ILunchService> { get<Retrofit>().create(ILunchService::class.java) }
            // A null module config falls back to ModuleConfig.EMPTY. The three get() calls are
            // resolved by type from the Koin graph.
            single { LunchService(context, get(), get(), moduleConfig ?: ModuleConfig.EMPTY, get()) }
        }
    }
}
