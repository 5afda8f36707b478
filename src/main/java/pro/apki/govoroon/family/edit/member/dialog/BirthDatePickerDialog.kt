/*
 * Wraps the platform DatePickerDialog so a birthday can be chosen. It opens at the given year,
 * month and day, using today's value for each one that is missing, and passes the picked date on
 * unchanged.
 */
package pro.apki.govoroon.family.edit.member.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import pro.apki.govoroon.utils.closeIfRecreated

/**
 * Date picker for a birthday; month is the zero-based Calendar.MONTH value both ways. Without a
 * date it starts at today.
 */
class BirthDatePickerDialog(
    private val onDatePicked: (year: Int, month: Int, day: Int) -> Unit = { _, _, _ -> },
    private val year: Int? = null,
    private val month: Int? = null,
    private val day: Int? = null
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt instances would have lost onDatePicked and the start date, so they are closed on
        // restore.
        closeIfRecreated(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each null field falls back on its own. With year 2015 and no month or day, the dialog
        // opens in 2015 at today's month and day.
        val today = Calendar.getInstance()
        // The platform listener's month is zero-based, matching Calendar, so it is forwarded as
        // is.
        return DatePickerDialog(
            requireContext(),
            { _, pickedYear, pickedMonth, pickedDay -> onDatePicked(pickedYear, pickedMonth, pickedDay) },
            year ?: today.get(Calendar.YEAR),
            month ?: today.get(Calendar.MONTH),
            day ?: today.get(Calendar.DAY_OF_MONTH)
        )
    }
}
