/*
 * Koin bindings of the core: the token holder, the Retrofit client, and the services, providers
 * and config built on it. Each is a single, made on first request and shared afterwards;
 * constructor arguments are found by type with get().
 */
package co.galvania.android.core.api.di

import android.content.Context
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.aggregatedconfig.storage.AggregatedConfigStorage
import co.galvania.android.core.api.ICoreService
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.error.view.FabricCredentialProvider
import co.galvania.android.core.sites.SitesProvider
import co.galvania.android.core.storage.UserSettings
import com.appstrakt.android.spencer.core.language.LocaleManager
import com.appstrakt.android.spencer.core.user.UserProvider
import com.appstrakt.android.spencer.core.utils.GsonParser
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** SharedPreferences file and key of the API base URL (e.g. "http://127.0.0.1:8080/"); set before the app starts. */
const val API_SETTINGS = "spencer_api_settings"
const val KEY_API_BASE_URL = "api_base_url"

val coreApiModule = module {
    // Authenticator needs Retrofit for its token calls but resolves it lazily, so building it here
    // does not loop through createRetrofit, which needs the Authenticator.
    single { Authenticator(androidContext()) }
    single { createRetrofit(androidContext(), get()) }
    single { get<Retrofit>().create(ICoreService::class.java) }
    single { HateoasInliner(get()) }
    single { FabricCredentialProvider(androidContext()) }
    single { UserSettings(androidContext()) }
    single { UserProvider(androidContext(), get(), get()) }
    single { SitesProvider(get()) }
    single { AggregatedConfigStorage(androidContext(), get()) }
    // The build function is AggregatedConfigModel's constructor, so getConfig gives the stored
    // client and company config in that model.
    single { AggregatedConfig(get(), get(), ::AggregatedConfigModel) }
    single { LocaleManager(get()) }
}

private fun createRetrofit(context: Context, authenticator: Authenticator): Retrofit {
    // Fails with an IllegalStateException when the preference is absent, so the first get of
    // Retrofit throws until it is set.
    val baseUrl = context.getSharedPreferences(API_SETTINGS, Context.MODE_PRIVATE).getString(KEY_API_BASE_URL, null)
            ?: error("No API base URL: set '$KEY_API_BASE_URL' in SharedPreferences '$API_SETTINGS'")
    val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = authenticator.accessToken
                val request = chain.request()
                // The token is read on each request, so a refreshed one applies to the next call;
                // with no stored token, or an Authorization header already set, the request goes
                // out unchanged.
                chain.proceed(if (token == null || request.header("Authorization") != null) request
                else request.newBuilder().header("Authorization", "Bearer $token").build())
            }
            .build()
    return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonParser.singleton.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
}
