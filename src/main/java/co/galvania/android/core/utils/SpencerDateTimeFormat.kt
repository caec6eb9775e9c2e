package co.galvania.android.core.utils

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import co.novemberfive.android.spencer.core.R
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.joda.time.format.DateTimeFormat
import java.util.Locale

class SpencerDateTimeFormat {

    companion object {
        /** FULL: "5 minutes ago"; SHORT: "5m". */
        enum class StringVersion { FULL, SHORT }

        /** The time from [dateTime] to now in words; a week or more gives the date itself. */
        fun calculateTimeSince(context: Context, dateTime: DateTime, stringVersion: StringVersion = StringVersion.FULL): CharSequence {
            val minutes = Minutes.minutesBetween(dateTime, DateTime.now()).minutes
            val full = stringVersion == StringVersion.FULL
            fun since(@PluralsRes plural: Int, @StringRes short: Int, n: Int) =
                if (full) context.resources.getQuantityString(plural, n, n) else context.getString(short, n)
            return when {
                minutes < 1 -> context.getString(R.string.core_time_since_now)
                minutes < 60 -> since(R.plurals.core_time_since_minutes, R.string.core_time_since_minutes_short, minutes)
                minutes < 60 * 24 -> since(R.plurals.core_time_since_hours, R.string.core_time_since_hours_short, minutes / 60)
                minutes < 60 * 24 * 7 -> since(R.plurals.core_time_since_days, R.string.core_time_since_days_short, minutes / (60 * 24))
                else -> DateTimeFormat.mediumDate().withLocale(Locale.getDefault()).print(dateTime)
            }
        }
    }
}
