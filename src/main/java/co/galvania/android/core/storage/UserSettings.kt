/*
 * Wraps a private SharedPreferences file. getBoolean checks contains first, so an unset key
 * returns null rather than a default false. setBoolean and clear write with apply, which returns
 * before the change reaches disk.
 */
package co.galvania.android.core.storage

import android.content.Context

/** Settings of the signed-in user, cleared when the session ends. */
class UserSettings(context: Context) {

    private val preferences = context.getSharedPreferences("spencer_user_settings", Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean? = if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun clear() = preferences.edit().clear().apply()
}
