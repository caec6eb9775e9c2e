package co.galvania.android.core.utils

import java.text.NumberFormat
import java.util.Locale

/** Numbers with the grouping of the default locale: 9999 -> "9,999" (en), "9.999" (nl). */
object SpencerNumberFormat {

    private fun format() = NumberFormat.getNumberInstance(Locale.getDefault()).apply { maximumFractionDigits = 1 }

    fun print(value: Double): String = format().format(value)

    fun print(value: Int): String = format().format(value.toLong())
}
