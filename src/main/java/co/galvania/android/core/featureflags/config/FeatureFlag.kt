package co.galvania.android.core.featureflags.config

/** Feature flags of the client config, named as the backend names them. */
enum class FeatureFlag { RN_HOME_SCREEN }
