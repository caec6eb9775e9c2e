/*
 * Holds a dated menu entry that sorts by name alone, ignoring case and date.
 */
package co.galvania.android.lunch.model

import org.joda.time.DateTime

data class LunchMenuItem(
    val name: String,
    val date: DateTime
) : Comparable<LunchMenuItem> {
    override fun compareTo(other: LunchMenuItem): Int {
        return this.name.compareTo(other.name, true)
    }
}
