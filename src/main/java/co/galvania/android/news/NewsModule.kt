/*
 * Registers the news feature with the app's module system: its names, its in-app destination, and
 * the Koin bindings from NewsModuleDI, which receives the application context.
 */
package co.galvania.android.news

import android.content.Context
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import com.appstrakt.android.spencer.core.config.SpencerConfig

/**
 * Company news: its routes and its Koin bindings.
 */
class NewsModule(context: Context, spencerConfig: SpencerConfig) : AbstractModule(context, spencerConfig) {

    override fun getModuleName(): String = NewsConstants.MODULE_NAME

    override fun getAnalyticsName(): String = NewsConstants.MODULE_ANALYTICS_NAME

    override fun getInAppDestinations(): List<Any> = listOf(NewsDestination(context))

    /**
     * appContext is passed to NewsModuleDI, which hands it to NewsService.
     */
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = listOf(NewsModuleDI(appContext))
}
