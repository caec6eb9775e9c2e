package co.galvania.android.core.extensions

import android.content.Context
import android.content.ContextWrapper
import co.galvania.android.core.app.CoreActivity
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Plain Gson JSON, readable back with a plain Gson.
 */
val Any.asJson: String?
    get() = Gson().toJson(this)

fun Context.asCoreActivity(): CoreActivity? = when (this) {
    is CoreActivity -> this
    is ContextWrapper -> baseContext?.asCoreActivity()
    else -> null
}

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}

/**
 * Renames kebab-case and snake_case keys to camelCase, e.g. "channel-sid" to "channelSid"; [deep]
 * also renames the keys of nested maps.
 */
fun Map<String, Any>.toCamelCase(deep: Boolean): Map<String, Any> = entries.associate { (key, value) ->
    val camelKey = key.split('-', '_').mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar { it.uppercase() } }.joinToString("")
    @Suppress("UNCHECKED_CAST")
    camelKey to if (deep && value is Map<*, *>) (value as Map<String, Any>).toCamelCase(true) else value
}
