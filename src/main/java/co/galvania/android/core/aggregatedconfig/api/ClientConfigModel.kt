package co.galvania.android.core.aggregatedconfig.api

/** The client config: feature flags by name. */
data class ClientConfigModel(val feature_flags: Map<String, Boolean>?)
