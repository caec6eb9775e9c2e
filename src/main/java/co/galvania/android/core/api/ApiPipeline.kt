package co.galvania.android.core.api

import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.api.data.Links
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import retrofit2.Response

/** Logs every emitted Retrofit [Response] that carries an HTTP error status. */
class ErrorLogConsumer<T> : Consumer<T> {
    override fun accept(item: T) {
        if (item is Response<*> && !item.isSuccessful) {
            ServiceProvider.get(LoggingService::class.java).log(this, "HTTP ${item.code()} for ${item.raw().request().url()}")
        }
    }
}

/**
 * 401: refresh and retry through [ApiUtils.handle401] with the WWW-Authenticate header; 410: [ApiUtils.handle410];
 * any other error is logged through [ApiUtils.logException] and passed on unchanged.
 */
class ErrorFallback<T>(private val apiCallName: String, private val originalRequest: Observable<T>) : Function<Throwable, ObservableSource<T>> {
    override fun apply(throwable: Throwable): ObservableSource<T> {
        val exception = ApiException.fromThrowable(throwable)
        return when (exception.code) {
            401 -> ApiUtils.handle401(originalRequest, exception.wwwAuthenticate)
            410 -> ApiUtils.handle410(exception)
            else -> {
                ApiUtils.logException(exception, apiCallName)
                Observable.error(throwable)
            }
        }
    }
}

/** Emits a page, then follows its `_links.next` until there is none, emitting each page. */
open class PagingMapper<T>(private val linksFunction: Function<T, Links>,
                           private val pageFunction: Function<String, Observable<T>>) : Function<T, ObservableSource<T>> {
    override fun apply(page: T & Any): ObservableSource<T> {
        val next = linksFunction.apply(page)?.next?.href
        return if (next == null) Observable.just(page)
        else Observable.just(page).concatWith(ApiUtils.getResponseForAbsoluteUrlPage(next, linksFunction, pageFunction))
    }
}

/** The [PagingMapper] for pages fetched by their absolute next-link url. */
class AbsoluteUrlPageMapper<T>(linksFunction: Function<T, Links>, pageFunction: Function<String, Observable<T>>) :
        PagingMapper<T>(linksFunction, pageFunction)

/** Maps a page and pairs the result with the page's next link ("" on the last page), to load the rest later. */
class LazyLoadingMapper<T, R : Any>(private val linksFunction: Function<T, Links>,
                                    private val mapFunction: Function<T, Single<R>>) : Function<T, SingleSource<Pair<R, String>>> {
    override fun apply(page: T & Any): SingleSource<Pair<R, String>> {
        val next = linksFunction.apply(page)?.next?.href ?: ""
        return mapFunction.apply(page).map { it to next }
    }
}

/** After a token refresh: the request again when it succeeded, an error otherwise. */
class RetryWithRequest<T>(private val request: Observable<T>) : Function<Boolean, ObservableSource<T>> {
    override fun apply(refreshed: Boolean): ObservableSource<T> =
            if (refreshed) request else Observable.error(IllegalStateException("[Token] Refreshing the token did not succeed"))
}

/** Allows the next token refresh once this one has ended. */
class RefreshFinishedAction : Action {
    override fun run() {
        ApiUtils.isAllowedToRefreshNewToken = true
    }
}

/** Hands the refresh result to every caller waiting on it. */
class RefreshSuccessConsumer : Consumer<Boolean> {
    override fun accept(refreshed: Boolean) {
        ApiUtils.refreshResultSubject?.run {
            onNext(refreshed)
            onComplete()
        }
    }
}

/** Hands a refresh failure to every caller waiting on it. */
class RefreshErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        ApiUtils.refreshResultSubject?.onError(error)
    }
}
