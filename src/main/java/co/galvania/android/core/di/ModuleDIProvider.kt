package co.galvania.android.core.di

import org.koin.core.module.Module

/**
 * A module's Koin bindings and the Retrofit interfaces they create.
 */
abstract class ModuleDIProvider {
    abstract fun getNetworkInterfaces(): List<Class<*>>
    abstract fun getDi(): Module
}
