/*
 * Sets up the application in onCreate, in a fixed order: logging services into ServiceProvider,
 * then Koin with the core bindings, then the feature modules, the app-wide services and the
 * RouteManager, then each module's own Koin bindings, and last the React Native host registration.
 * The four modules share one SpencerConfig. The ReactNativeHost is made lazily and returned to
 * React Native.
 */
package co.galvania.android.core.app

import android.app.Application
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.api.di.coreApiModule
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.permission.PermissionManager
import co.galvania.android.emergencies.EmergencyModule
import co.galvania.android.illness.IllnessDestinations
import co.galvania.android.linklibrary.LinksDestination
import co.galvania.android.lunch.LunchModule
import co.galvania.android.news.NewsModule
import co.galvania.android.orgchart.OrgChartModule
import co.galvania.android.reactnativebridge.RNHostKeeper
import co.galvania.android.reactnativebridge.SpencerReactPackage
import co.galvania.android.rn.messaging.MessagingDestination
import co.galvania.android.rn.shift.ShiftDestination
import co.galvania.android.rn.taskassistant.TaskAssistantDestination
import co.galvania.android.shiftnext.ShiftNextDestination
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.crashlogging.AndroidCrashLoggingService
import co.novemberfive.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.novemberfive.android.serviceprovider.core.logging.AndroidLoggingService
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.spencer.core.R
import com.appstrakt.android.spencer.core.config.SpencerConfig
import com.appstrakt.android.spencer.core.navigation.RouteManager
import com.appstrakt.android.spencer.core.navigation.SpencerUriBuilder
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Builds the app's graph: the services, the modules with their Koin bindings, every destination
 * of the RouteManager, and the React Native host of the JS screens.
 */
class SpencerApplication : Application(), ReactApplication {

    /**
     * Created on the first getReactNativeHost call, with only SpencerReactPackage and no developer
     * support.
     */
    private val reactHost by lazy {
        object : ReactNativeHost(this) {
            override fun getPackages() = listOf(SpencerReactPackage())
            override fun getUseDeveloperSupport() = false
        }
    }

    override fun getReactNativeHost(): ReactNativeHost = reactHost

    override fun onCreate() {
        super.onCreate()
        // Registered first, since ServiceProvider.get for these types is used across the app,
        // including by core classes built later.
        ServiceProvider.register(LoggingService::class.java, AndroidLoggingService())
        ServiceProvider.register(CrashLoggingService::class.java, AndroidCrashLoggingService())

        startKoin {
            // Lets the core bindings call androidContext() to get this Application.
            androidContext(this@SpencerApplication)
            modules(coreApiModule)
        }
        // The modules take their services from Koin, so they are made once the core is there.
        val spencerConfig = SpencerConfig()
        val moduleManager = ModuleManager(listOf(
            LunchModule(this, spencerConfig),
            EmergencyModule(this, spencerConfig),
            NewsModule(this, spencerConfig),
            OrgChartModule(this, spencerConfig)
        ))
        loadKoinModules(module {
            // The same ModuleManager instance built above, not a new one per lookup.
            single { moduleManager }
            single { FeedService() }
            single { TimeKeeper() }
            single { PermissionManager() }
            // The URI scheme comes from the deeplink_scheme string resource.
            single { SpencerUriBuilder(getString(R.string.deeplink_scheme)) }
            single {
                // Given a function listing the destinations: every module's in-app destinations,
                // then six app-level ones; IllnessDestinations takes its argument from Koin.
                RouteManager {
                    moduleManager.modules.flatMap { it.getInAppDestinations() } + listOf(
                        IllnessDestinations(get()),
                        LinksDestination(this@SpencerApplication),
                        MessagingDestination(this@SpencerApplication),
                        ShiftDestination(),
                        TaskAssistantDestination(),
                        ShiftNextDestination
                    )
                }
            }
        })
        // Each module's injection providers, built with this Application, add their Koin modules
        // only now, after the shared bindings above exist.
        loadKoinModules(moduleManager.modules.flatMap { module -> module.getInjectionProviders(this).map { it.getDi() } })
        // Runs after every Koin module is loaded.
        RNHostKeeper.register(this)
    }
}
