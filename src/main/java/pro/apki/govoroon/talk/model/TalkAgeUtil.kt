/*
 * Extension functions that turn a Talk's age text and date into numbers or display text.
 */
package pro.apki.govoroon.talk.model

import android.content.Context
import android.text.TextUtils
import pro.apki.govoroon.R
import pro.apki.govoroon.utils.formatDate
import pro.apki.govoroon.utils.monthsBetween

/**
 * Keeps digits and whitespace, splits on spaces and drops empty pieces. For example, "2 - 3 years"
 * gives Pair(2, 3) and "4 years" gives Pair(4, 4). A null age returns null.
 */
fun Talk.parseAgeRange(): Pair<Int, Int>? {
    return age?.let { input ->
        val numbers = input
            .filter { it.isDigit() || it.isWhitespace() }
            .split(" ")
            .filter { TextUtils.isDigitsOnly(it) && it.isNotBlank() }
        Pair(numbers.first().toInt(), numbers.last().toInt())
    }
}

fun Talk.getDateOrAgeText(context: Context): String? {
    // When the participant has a birth date, a non-null age is returned even if empty. Otherwise
    // the months between the two dates are shown, so 27 months reads as 2 years and 3 months, and
    // a zero part is left out. Without a birth date, the formatted date is returned.
    showAgeOfParticipant?.dateOfBirth?.let { dateOfBirth ->
        return age ?: run {
            val months = Math.abs(monthsBetween(date, dateOfBirth))
            val years = months / 12
            val restOfMonths = months % 12
            var yearValue = ""
            if (years >= 1) {
                yearValue = context.resources.getQuantityString(R.plurals.child_age_year, years, years)
            }
            var monthValue = ""
            if (restOfMonths >= 1) {
                monthValue = context.resources.getQuantityString(R.plurals.child_age_month, restOfMonths, restOfMonths)
            }
            "$yearValue $monthValue".trim()
        }
    }
    return date.formatDate()
}
