package co.galvania.android.core.aggregatedconfig.data

import co.galvania.android.core.aggregatedconfig.api.ClientConfigModel

/** The client config and the company config; [modulesConfiguration] is the company config's "modules". */
class AggregatedConfigModel(val clientConfig: ClientConfigModel?, val companyConfig: Map<String, Any>?) {

    @Suppress("UNCHECKED_CAST")
    val modulesConfiguration: List<Map<String, Any>>?
        get() = companyConfig?.get("modules") as? List<Map<String, Any>>
}
