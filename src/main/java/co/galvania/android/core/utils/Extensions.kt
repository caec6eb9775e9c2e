package co.galvania.android.core.utils

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

/** The placeholder that [replaceAppName] replaces in texts. */
const val APP_NAME_PLACEHOLDER = "{{app_name}}"

/** This text with [APP_NAME_PLACEHOLDER] replaced by the app's label. */
fun String.replaceAppName(context: Context): String =
    replace(APP_NAME_PLACEHOLDER, context.applicationInfo.loadLabel(context.packageManager).toString())

/** The Monday of this date's week, same time of day. */
fun DateTime.withFirstDayOfWeek(): DateTime = withDayOfWeek(DateTimeConstants.MONDAY)

/** The Sunday of this date's week, same time of day. */
fun DateTime.withLastDayOfWeek(): DateTime = withDayOfWeek(DateTimeConstants.SUNDAY)
