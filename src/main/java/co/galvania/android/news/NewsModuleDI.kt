/*
 * Declares the news Koin singletons: the Retrofit-built INewsService, a NewsService holding the
 * given context, the search provider keyed by the module name, and the news analytics.
 */
package co.galvania.android.news

import android.content.Context
import co.galvania.android.core.analytic.SpencerNewsAnalytics
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.news.api.INewsService
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.search.NewsSearchProvider
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

class NewsModuleDI(private val context: Context) : ModuleDIProvider() {

    override fun getNetworkInterfaces(): List<Class<*>> = listOf(INewsService::class.java)

    override fun getDi(): Module = module {
        single<INewsService> { get<Retrofit>().create(INewsService::class.java) }
        // NewsService gets the context held by this provider, not one resolved from Koin, and uses
        // its files directory for attachments.
        single { NewsService(context, get()) }
        single { NewsSearchProvider(NewsConstants.MODULE_NAME) }
        single { SpencerNewsAnalytics() }
    }
}
