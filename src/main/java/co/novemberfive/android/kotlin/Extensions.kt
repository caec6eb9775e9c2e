/*
 * View and context helpers: reading and iterating a ViewGroup's children, looking up a string
 * resource by name, resolving colors, and setting click listeners and view sizes.
 */
package co.novemberfive.android.kotlin

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * The list is built at call time, so children added or removed later are not in it or in the
 * iterator from it; the iterator lets `for (child in group)` work.
 */
fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

operator fun ViewGroup.iterator(): Iterator<View> = children().iterator()

/** The string resource called [name], or null when there is none. */
fun getString(context: Context, name: String): String? =
    context.resources.getIdentifier(name, "string", context.packageName)
        .takeIf { it != 0 }?.let { context.getString(it) }

fun Context.getSupportColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/** The items with [separator] between each two of them. */
fun <T> List<T>.join(separator: T): List<T> =
    flatMapIndexed { index, item -> if (index == 0) listOf(item) else listOf(separator, item) }

infix fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.setHeight(height: Int) {
    // A view without layout params gets new ones whose width is WRAP_CONTENT; existing params keep
    // their width and are assigned back so the view lays itself out again.
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)).also { it.height = height }
}

fun View.setWidth(width: Int) {
    // Same as setHeight with the roles swapped: missing params get a WRAP_CONTENT height.
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)).also { it.width = width }
}
