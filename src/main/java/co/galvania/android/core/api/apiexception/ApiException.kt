package co.galvania.android.core.api.apiexception

import retrofit2.HttpException

/**
 * A failed API call: the HTTP status, request url, response body and WWW-Authenticate header when the
 * failure is an HTTP error response, else only the [internalException].
 */
class ApiException(val internalException: Throwable,
                   val code: Int? = null,
                   val requestUrl: String? = null,
                   val originalResponseBody: String? = null,
                   val errorBody: String? = null,
                   val wwwAuthenticate: String? = null) : Exception(internalException.message, internalException) {

    companion object {
        @JvmStatic
        fun fromThrowable(throwable: Throwable): ApiException {
            if (throwable is ApiException) return throwable
            val response = (throwable as? HttpException)?.response() ?: return ApiException(throwable)
            return ApiException(throwable,
                    response.code(),
                    response.raw().request().url().toString(),
                    try { response.errorBody()?.string() } catch (e: Exception) { null },
                    response.message(),
                    response.headers().get("WWW-Authenticate"))
        }
    }
}
