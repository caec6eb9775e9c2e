package co.galvania.android.core.authentication

import android.content.Context
import co.galvania.android.core.api.ICoreService
import io.reactivex.Completable
import io.reactivex.Single
import org.koin.core.KoinComponent
import org.koin.core.get
import retrofit2.HttpException
import retrofit2.Retrofit

/** The tokens of the token endpoint's answer; [expires_in] is the access token's lifetime in seconds. */
data class TokenResponse(val access_token: String, val refresh_token: String, val expires_in: Long)

/**
 * Holds the session's tokens in SharedPreferences. [signIn] gets tokens for this device's user from the
 * token endpoint (there is no login screen); [refreshTokenRx] swaps the refresh token for new tokens.
 */
class Authenticator(context: Context) : KoinComponent {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val service by lazy { get<Retrofit>().create(ICoreService::class.java) }

    val accessToken: String?
        get() = preferences.getString(KEY_ACCESS_TOKEN, null)

    val tokenIsExpired: Boolean
        get() = System.currentTimeMillis() >= preferences.getLong(KEY_EXPIRES_AT, 0)

    val isSignedIn: Boolean
        get() = preferences.contains(KEY_REFRESH_TOKEN)

    fun signIn(): Completable = service.token(GRANT_SIGN_IN, null).doOnSuccess { store(it) }.ignoreElement()

    /**
     * True once new tokens are stored; false when the token endpoint answers 410 (the session is kept);
     * an error for any other failure.
     */
    fun refreshTokenRx(context: Context): Single<Boolean> =
            Single.defer { service.token(GRANT_REFRESH, preferences.getString(KEY_REFRESH_TOKEN, null)) }
                    .doOnSuccess { store(it) }
                    .map { true }
                    .onErrorResumeNext { error: Throwable ->
                        if (error is HttpException && error.code() == 410) Single.just(false) else Single.error(error)
                    }

    fun clear() = preferences.edit().clear().apply()

    private fun store(tokens: TokenResponse) = preferences.edit()
            .putString(KEY_ACCESS_TOKEN, tokens.access_token)
            .putString(KEY_REFRESH_TOKEN, tokens.refresh_token)
            .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + tokens.expires_in * 1000)
            .commit()

    companion object {
        private const val PREFERENCES = "spencer_authentication"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_EXPIRES_AT = "expires_at"
        private const val GRANT_SIGN_IN = "client_credentials"
        private const val GRANT_REFRESH = "refresh_token"
    }
}
