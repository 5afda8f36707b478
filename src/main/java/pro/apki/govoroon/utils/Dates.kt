package pro.apki.govoroon.utils

import android.content.Context
import java.util.Date
import org.joda.time.LocalDate
import org.joda.time.Months
import org.joda.time.format.DateTimeFormat
import pro.apki.govoroon.R

object DateFormatter {

    /**
     * Year, month name and day, e.g. "2019 January 5": the same form the member editor builds from
     * the month string resources, so those must match the locale's month names.
     */
    internal val formatter get() = DateTimeFormat.forPattern("yyyy MMMM d")

    /**
     * Inverse of formatter; Joda throws IllegalArgumentException on text that does not match the
     * pattern.
     */
    fun parse(text: String): Date = formatter.parseLocalDate(text).toDate()

    /**
     * The month is zero-based, as date pickers and java.util.Calendar give it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun formatDate(context: Context, year: Int, month: Int, day: Int): String =
        formatter.print(LocalDate(year, month + 1, day))

    /**
     * An age in years and months, e.g. "2 years 3 months"; a zero part is left out.
     */
    fun formatAge(context: Context, months: Int, years: Int): String {
        val yearValue = if (years >= 1) context.resources.getQuantityString(R.plurals.child_age_year, years, years) else ""
        val monthValue = if (months >= 1) context.resources.getQuantityString(R.plurals.child_age_month, months, months) else ""
        // trim drops the separating space when a part is empty; e.g. 0 years and 3 months give "3
        // months", and zero for both gives "".
        return "$yearValue $monthValue".trim()
    }
}

/**
 * Takes the calendar day of this instant in the default time zone.
 */
fun Date.formatDate(): String = DateFormatter.formatter.print(LocalDate(this))

/**
 * Whole months from start to end, negative when end is earlier.
 */
fun monthsBetween(start: Date, end: Date): Int = Months.monthsBetween(LocalDate(start), LocalDate(end)).months
