/*
 * Saves a client config model and a company config map as JSON files in the app's private storage,
 * and keeps a force-refresh flag in the logged-in user's settings. Each public property hands off
 * to a private read or write helper. Reads return null on any failure, and assigning null deletes
 * the matching file. The flag is read and written only while the user provider reports a logged-in
 * user; otherwise it reads false and writes are dropped.
 */
package co.galvania.android.core.aggregatedconfig.storage

import android.content.Context
import co.galvania.android.core.aggregatedconfig.api.ClientConfigModel
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.extensions.asJson
import com.appstrakt.android.spencer.core.user.UserProvider
import com.google.gson.Gson
import java.io.InputStreamReader

class AggregatedConfigStorage @JvmOverloads constructor(private val context: Context,
                              private val userProvider: UserProvider? = null) : StateAwareInstance() {

    companion object {
        private const val PREFIX = "spencer_aggregated_config"
        private const val STORAGE_CLIENT_CONFIG_FILE_NAME = "${PREFIX}_client_config.json"
        private const val STORAGE_COMPANY_CONFIG_FILE_NAME = "${PREFIX}_company_config.json"
        private const val KEY_SHOULD_FORCE_CONFIG = "${PREFIX}_should_force"
    }

    /**
     * True only when both JSON files exist, so having just one of them gives false.
     */
    fun hasModel(): Boolean {
        return context.fileList().contains(STORAGE_COMPANY_CONFIG_FILE_NAME) && context.fileList().contains(
            STORAGE_CLIENT_CONFIG_FILE_NAME
        )
    }

    /**
     * Every get reads and parses the file again, with no cached copy, so a failed or missing read
     * simply yields null.
     */
    var clientConfig: ClientConfigModel?
        get() = readClientConfig()
        set(value) = writeClientConfig(value)

    var companyConfig: Map<String, Any>?
        get() = readCompanyConfig()
        set(value) = writeCompanyConfig(value)

    var forceNewConfig: Boolean
        get() = forcedConfigIsRequested
        set(value) {
            forcedConfigIsRequested = value
        }

    /**
     * False both when no user provider was passed, which is the constructor's default, and when
     * the user is logged out.
     */
    fun isPossibleToStore(): Boolean {
        return userProvider?.isLoggedIn ?: false
    }

    // Deletes the stored file when there is no model or no stream to write to
    private fun writeCompanyConfig(dataModel: Map<String, Any>?) {
        dataModel?.let {
            context.openFileOutput(STORAGE_COMPANY_CONFIG_FILE_NAME, Context.MODE_PRIVATE)?.use {
                // MODE_PRIVATE replaces the whole file rather than appending, so each write stores
                // exactly one JSON document.
                it.write(Gson().toJson(dataModel).toByteArray())
            }
        } ?: context.deleteFile(STORAGE_COMPANY_CONFIG_FILE_NAME)
    }

    private fun readCompanyConfig(): Map<String, Any>? {
        return try {
            // Any exception, such as a missing file or malformed JSON, becomes null, and a JSON
            // root that is not an object fails the safe cast and also gives null; Gson returns
            // numbers in such a map as Double.
            context.openFileInput(STORAGE_COMPANY_CONFIG_FILE_NAME).use { stream ->
                Gson().fromJson(InputStreamReader(stream, Charsets.UTF_8), Map::class.java) as? Map<String, Any>
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun readClientConfig(): ClientConfigModel? {
        return try {
            context.openFileInput(STORAGE_CLIENT_CONFIG_FILE_NAME).use { stream ->
                return Gson().fromJson(InputStreamReader(stream, Charsets.UTF_8), ClientConfigModel::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    // Deletes the stored file when there is no model or no stream to write to
    private fun writeClientConfig(dataModel: ClientConfigModel?) {
        dataModel?.let {
            context.openFileOutput(STORAGE_CLIENT_CONFIG_FILE_NAME, Context.MODE_PRIVATE)?.use {
                // Serialises through the asJson extension, whereas the company map uses Gson
                // directly.
                it.write(dataModel.asJson?.toByteArray())
            }
        } ?: context.deleteFile(STORAGE_CLIENT_CONFIG_FILE_NAME)
    }

    private var forcedConfigIsRequested: Boolean
        get() {
            return if (userProvider?.isLoggedIn == true) {
                // Because of the != false test, only an explicit false counts as not requested.
                userProvider.userSettings.getBoolean(KEY_SHOULD_FORCE_CONFIG) != false
            } else {
                false
            }
        }
        set(isRequested) {
            // A value set while logged out is lost rather than kept for a later login.
            if (userProvider?.isLoggedIn == true) {
                userProvider.userSettings.setBoolean(KEY_SHOULD_FORCE_CONFIG, isRequested)
            }
        }
}
