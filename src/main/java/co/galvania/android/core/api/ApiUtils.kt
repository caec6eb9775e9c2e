/*
 * Wraps request observables with the shared API behaviour: a token-expiry check, optional paging,
 * HATEOAS inlining, error handling and subscription on the io scheduler. addApiLogic applies these
 * in a fixed order, so the error fallback sits outermost and sees failures from every earlier
 * stage. Token refresh goes through shared state. requestNewTokens starts at most one refresh
 * while isAllowedToRefreshNewToken is false, and it publishes the outcome on refreshResultSubject,
 * which later 401 handlers get back in place of a new refresh. A failed refresh marks the session
 * expired, and a 410 posts a version-outdated event on the global bus.
 */
package co.galvania.android.core.api

import android.content.Context
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.api.data.Links
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.error.view.FabricCredentialProvider
import com.appstrakt.android.spencer.core.bus.GlobalBus
import com.appstrakt.android.spencer.core.bus.events.SessionExpiredEvent
import com.appstrakt.android.spencer.core.bus.events.VersionOutdatedEvent
import com.appstrakt.android.spencer.core.user.UserProvider
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import org.koin.core.KoinComponent
import org.koin.core.get

object ApiUtils : KoinComponent {

    private const val HEADER_KEY_INVALID_TOKEN = "invalid_token"
    private const val HEADER_KEY_OPEN_IG = "OpenIG"
    /**
     * Holds the Boolean result of the current refresh; requestNewTokens makes a new ReplaySubject
     * for each refresh, so callers that subscribe after it finishes still get the result replayed.
     */
    internal var refreshResultSubject: ReplaySubject<Boolean>? = null

    /**
     * requestNewTokens sets this false before it starts a refresh, so later calls take the
     * cache-hit branch; being volatile, the write is seen by threads that read it outside the
     * lock.
     */
    @Volatile
    internal var isAllowedToRefreshNewToken = true

    /**
     * Each of these getters asks Koin again on every access; none of them keeps the instance.
     */
    val userProvider: UserProvider get() = get()
    private val authenticator: Authenticator get() = get()
    private val hateosInliner: HateoasInliner get() = get()
    private val fabricCredentialProvider: FabricCredentialProvider get() = get()
    private val appContext: Context get() = get()

    @JvmOverloads
    fun <T : Any> addApiLogic(observable: Observable<T>, apiCallName: String = ""): Observable<T> {
        return addApiLogic(observable, apiCallName, null, null)
    }

    fun <T : Any> addApiLogic(observable: Observable<T>,
                              apiCallName: String,
                              linksFunction: Function<T, Links>?,
                              pageFunction: Function<String, Observable<T>>?): Observable<T> {
        // The token check wraps the bare request, so paging and inlining work on the request that
        // runs after any refresh; error handling is added last so it catches errors from all
        // earlier stages.
        var observable = observable
        observable = addTokenLifeTimeCheck(observable, apiCallName)
        // Paging is added only when both functions are given; otherwise each response passes
        // through unpaged.
        if (pageFunction != null && linksFunction != null) {
            observable = addPaging(observable, linksFunction, pageFunction)
        }
        observable = addHateosInliner(observable, apiCallName)
        observable = addErrorHandling(observable, apiCallName)
        return observable.subscribeOn(Schedulers.io())
    }

    fun <T : Any> addErrorHandling(originalRequest: Observable<T>, apiCallName: String): Observable<T> {
        // ErrorFallback receives the call name and the unwrapped request together with the error.
        return originalRequest.doOnNext(ErrorLogConsumer())
                .onErrorResumeNext(ErrorFallback(apiCallName, originalRequest))
    }

    private fun <T> addPaging(observable: Observable<T>,
                              linksFunction: Function<T, Links>,
                              pageFunction: Function<String, Observable<T>>): Observable<T> {
        val pagingMapper = PagingMapper(linksFunction, pageFunction)
        return observable.flatMap(pagingMapper)
    }

    fun <T, R : Any> addLazyLoading(observable: Single<T>,
                                    linksFunction: Function<T, Links>,
                                    observableMapFunction: Function<T, Single<R>>): Single<Pair<R, String>> {
        val lazyLoadingMapper = LazyLoadingMapper(linksFunction, observableMapFunction)
        // Each emission of the Single goes through LazyLoadingMapper, which pairs the mapped
        // result with a String.
        return observable.flatMap(lazyLoadingMapper).subscribeOn(Schedulers.io())
    }

    /**
     * Builds one crash report from the call name, the internal exception message and the encrypted
     * response plus request URL, then logs it with the original cause attached.
     */
    internal fun logException(exception: ApiException, apiCallName: String) {
        var crashlyticsLog = ""
        crashlyticsLog += apiCallName + "\n"
        if (exception.internalException.message != null) {
            crashlyticsLog += exception.internalException.message + "\n"
        }

        val requestUrl = exception.requestUrl
        // The original response body is preferred over errorBody when both exist.
        var httpResponse = if (exception.originalResponseBody != null)
            exception.originalResponseBody
        else
            exception.errorBody
        // If both bodies are null, Kotlin's nullable plus yields "null" followed by the RequestUrl
        // line.
        httpResponse += "RequestUrl: $requestUrl\n"
        crashlyticsLog += "HTTP RESPONSE\n==============\n"

        // If encryption throws, the response section stays empty, but the report is still sent.
        try {
            crashlyticsLog += fabricCredentialProvider.encryptData(httpResponse)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }

        crashlyticsLog += "\nEND HTTP RESPONSE==============\n"
        ServiceProvider.get(CrashLoggingService::class.java).logException(Exception(crashlyticsLog, exception.cause))
    }

    @JvmOverloads
    fun handle401(headers: String? = "$HEADER_KEY_OPEN_IG $HEADER_KEY_INVALID_TOKEN"): Observable<Boolean> {
        return handle401<Boolean>(Observable.just(true), headers)
    }

    /**
     * With the default empty header the session is expired at once without a refresh.
     */
    internal fun <T> handle401(request: Observable<T>, headers: String? = ""): Observable<T> {
        ServiceProvider.get(LoggingService::class.java).log("[Token] HTTP 401: Trying to refresh token")

        // Both keys must appear somewhere in the string, e.g. "OpenIG invalid_token" triggers a
        // refresh; null, "" or "OpenIG" alone expires the session.
        return if (headers != null && headers.contains(HEADER_KEY_OPEN_IG) && headers.contains(HEADER_KEY_INVALID_TOKEN)) {
            requestNewTokens()
                    .onErrorResumeNext(object : Function<Throwable, ObservableSource<out Boolean>> {
                        override fun apply(throwable: Throwable): ObservableSource<out Boolean> {
                            if (throwable is HttpException) {
                                // A 410 from the refresh skips expiring the session, but it is
                                // still logged and passed on as an error.
                                if (throwable.code() == 410) {
                                    // do nothing
                                } else {
                                    logException(ApiException.fromThrowable(throwable), "refresh_token")
                                    ServiceProvider.get(LoggingService::class.java).log(this, "[Token] refresh failed token failed, go to expire")
                                    userProvider.sessionExpired()
                                    GlobalBus.getInstance().post(SessionExpiredEvent())
                                }
                            }
                            ServiceProvider.get(LoggingService::class.java).log(this, "[Token] Refreshing token failed")
                            ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                            return Observable.error(throwable)
                        }
                    })
                    .flatMap(RetryWithRequest(request))
        } else {
            handle401WithoutHeaders<T>()
        }
    }

    private fun <T> handle401WithoutHeaders(): Observable<T> {
        userProvider.sessionExpired()
        return Observable.error<T>(Throwable("[Token] No need to refresh the token."))
    }

    /**
     * Synchronized on the ApiUtils object, so the flag check and the subject swap happen as one
     * step across threads.
     */
    @Synchronized
    private fun requestNewTokens(): Observable<Boolean> {
        ServiceProvider.get(LoggingService::class.java).log(this, "[Token] Requesting refresh tokens")

        if (isAllowedToRefreshNewToken && userProvider.isLoggedIn) {
            ServiceProvider.get(LoggingService::class.java).log("[Token] Is allowed to request new token")

            refreshResultSubject = null
            isAllowedToRefreshNewToken = false
            refreshResultSubject = ReplaySubject.create()

            // The refresh is subscribed here, so it runs on its own whether or not any caller
            // subscribes; any failure expires the session and becomes false, and cache shares the
            // one result.
            authenticator.refreshTokenRx(appContext)
                    .subscribeOn(Schedulers.io())
                    .doFinally(RefreshFinishedAction())
                    .onErrorResumeNext { error: Throwable ->
                        userProvider.sessionExpired()
                        // A failure inside crash logging is swallowed so the false result is still
                        // emitted.
                        try {
                            ServiceProvider.get(CrashLoggingService::class.java).logException(error)
                        } catch (ignore: Exception) {
                        }

                        ServiceProvider.get(LoggingService::class.java).log(this, error)

                        Single.just(false)
                    }
                    .cache()
                    .subscribe(RefreshSuccessConsumer(), RefreshErrorConsumer())


        } else {
            ServiceProvider.get(LoggingService::class.java).log("[Token] Token request cache hit.")
        }

        // On a cache hit this returns the subject of an earlier refresh; if none was ever made,
        // false is emitted.
        return refreshResultSubject ?: Observable.just(false)
    }

    /**
     * The event is posted first, then the same exception is emitted so subscribers still fail.
     */
    internal fun <T> handle410(ex: ApiException): Observable<T> {
        ServiceProvider.get(LoggingService::class.java).log("HTTP 410: Firing version outdated event")

        // post bus event
        GlobalBus.getInstance().post(VersionOutdatedEvent())
        // propagate exception
        return Observable.error<T>(ex)
    }

    internal fun <T> getResponseForAbsoluteUrlPage(url: String, linksFunction: Function<T, Links>, pageFunction: Function<String, Observable<T>>): Observable<T> {
        // A synchronous throw from pageFunction becomes an error emission instead of escaping the
        // caller.
        return try {
            pageFunction.apply(url).flatMap(AbsoluteUrlPageMapper(linksFunction, pageFunction))
        } catch (e: Exception) {
            Observable.error(e)
        }

    }

    private fun <T> addHateosInliner(originalRequest: Observable<T>, apiCallName: String): Observable<T> {
        // The transformer is built for each call name by the injected HateoasInliner.
        return originalRequest.compose(hateosInliner.createHateoasTransformer(apiCallName))
    }

    private fun <RequestType> addTokenLifeTimeCheck(originalRequest: Observable<RequestType>, apiCallName: String): Observable<RequestType> {
        // Checked when the chain is assembled, not on subscription, so an expired token starts the
        // refresh right away inside addApiLogic.
        return if (authenticator.tokenIsExpired) {
            ServiceProvider.get(LoggingService::class.java).log(this, "[Token] Unable to perform $apiCallName call. Token life time is expired")
            handle401(originalRequest, "$HEADER_KEY_OPEN_IG $HEADER_KEY_INVALID_TOKEN")
        } else {
            ServiceProvider.get(LoggingService::class.java).log(this, "[Token] Token is valid. Performing $apiCallName call")
            originalRequest
        }
    }
}
