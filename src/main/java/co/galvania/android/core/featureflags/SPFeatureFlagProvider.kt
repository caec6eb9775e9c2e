package co.galvania.android.core.featureflags

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.featureflags.config.FeatureFlag
import org.koin.core.KoinComponent
import org.koin.core.get

/** Feature flags from the stored client config; a flag that is absent is off. */
object SPFeatureFlagProvider : KoinComponent {

    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> get() = get()

    fun isFeatureEnabled(flag: FeatureFlag): Boolean =
            aggregatedConfig.getConfig()?.clientConfig?.feature_flags?.get(flag.name) == true
}
