package co.galvania.android.core.aggregatedconfig

import android.content.Intent
import co.galvania.android.core.aggregatedconfig.api.ClientConfigModel
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.aggregatedconfig.storage.AggregatedConfigStorage
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.ICoreService
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * The client and company config as stored by [storage], built into a [T] by [build]. [fetch] stores fresh
 * configs from the backend; a stored config stands in when the backend fails, unless a new one is forced.
 */
class AggregatedConfig<T>(private val storage: AggregatedConfigStorage,
                          private val service: ICoreService,
                          private val build: (ClientConfigModel?, Map<String, Any>?) -> T) {

    fun getConfig(): T? = if (storage.hasModel()) build(storage.clientConfig, storage.companyConfig) else null

    /** Adds the configuration of [spencerModuleName] (its company config entry, as JSON) as an extra. */
    fun applyToIntent(intent: Intent, spencerModuleName: String): Intent {
        val modules = AggregatedConfigModel(null, storage.companyConfig).modulesConfiguration
        modules?.firstOrNull { it["name"] == spencerModuleName }?.let { intent.putExtra(KEY_MODULE_CONFIGURATION, Gson().toJson(it)) }
        return intent
    }

    fun fetch(): Completable = Observable.zip(
            ApiUtils.addApiLogic(service.requestClientConfig(), "get_client_config"),
            ApiUtils.addApiLogic(service.requestCompanyConfig(), "get_company_config"),
            BiFunction { client: ClientConfigModel, company: Map<String, Any> -> client to company })
            .doOnNext {
                if (storage.isPossibleToStore()) {
                    storage.clientConfig = it.first
                    storage.companyConfig = it.second
                    storage.forceNewConfig = false
                }
            }
            .ignoreElements()
            .onErrorResumeNext { if (storage.hasModel() && !storage.forceNewConfig) Completable.complete() else Completable.error(it) }

    companion object {
        const val KEY_MODULE_CONFIGURATION = "KEY_MODULE_CONFIGURATION"
    }
}
