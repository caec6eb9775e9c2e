/*
 * Turns a past time into relative text through plural resources, choosing a unit by the size of
 * the gap. After a week it falls back to a medium date in the default locale.
 */
package co.galvania.android.core.utils

import android.content.Context
import androidx.annotation.PluralsRes
import co.novemberfive.android.spencer.core.R
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.joda.time.format.DateTimeFormat
import java.util.Locale

class SpencerDateTimeFormat {

    companion object {
        /** FULL: "5 minutes ago". */
        enum class StringVersion { FULL }

        /** The time from [dateTime] to now in words; a week or more gives the date itself. */
        fun calculateTimeSince(context: Context, dateTime: DateTime, stringVersion: StringVersion = StringVersion.FULL): CharSequence {
            // Whole minutes, truncated, so 59 seconds counts as 0. A time in the future gives a
            // negative count and so the "now" text.
            val minutes = Minutes.minutesBetween(dateTime, DateTime.now()).minutes
            fun since(@PluralsRes plural: Int, n: Int) = context.resources.getQuantityString(plural, n, n)
            return when {
                minutes < 1 -> context.getString(R.string.core_time_since_now)
                minutes < 60 -> since(R.plurals.core_time_since_minutes, minutes)
                // Integer division truncates, so 150 minutes shows 2 hours; 1440 minutes moves on
                // to 1 day, and 10080 reaches the date.
                minutes < 60 * 24 -> since(R.plurals.core_time_since_hours, minutes / 60)
                minutes < 60 * 24 * 7 -> since(R.plurals.core_time_since_days, minutes / (60 * 24))
                else -> DateTimeFormat.mediumDate().withLocale(Locale.getDefault()).print(dateTime)
            }
        }
    }
}
