/*
 * Chains the startup calls so each runs only after the one before completes, and any failure ends
 * the chain with that error. The Koin lookups happen on each property access.
 */
package co.galvania.android.core.api.session

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.ICoreService
import co.galvania.android.core.authentication.Authenticator
import com.appstrakt.android.spencer.core.user.UserProvider
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.get

/** Starts the session: signs in when there is none, loads the signed-in user, then the client and company config. */
object SessionStarter : KoinComponent {

    private val authenticator: Authenticator get() = get()
    private val userProvider: UserProvider get() = get()
    private val service: ICoreService get() = get()
    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> get() = get()

    /**
     * Deferred, so the logged-in check is made at subscription, not when start is called.
     */
    fun start(): Completable = Completable.defer { if (userProvider.isLoggedIn) Completable.complete() else authenticator.signIn() }
            .andThen(Completable.defer {
                // Errors pass through the API logic under the name "get_user"; the user is stored
                // before the config fetch begins.
                ApiUtils.addApiLogic(service.requestUser(), "get_user").doOnNext { userProvider.user = it }.ignoreElements()
            })
            .andThen(Completable.defer { aggregatedConfig.fetch() })
            .subscribeOn(Schedulers.io())
}
