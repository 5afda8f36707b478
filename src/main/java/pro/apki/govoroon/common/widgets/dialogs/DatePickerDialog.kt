/*
 * Lets the user pick either a calendar date no later than dateUntil or an age in years and months,
 * and reports the choice through one of two callbacks. One AlertDialog holds a DatePicker and a
 * horizontal pair of NumberPickers, and only one of them is visible at a time. The ageMode flag is
 * flipped by the neutral button and decides which view shows, which title and button label appear,
 * and which callback OK calls. The callbacks and limits live only in the constructor, so onCreate
 * closes any instance the system rebuilds from saved state.
 */
package pro.apki.govoroon.common.widgets.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date
import pro.apki.govoroon.utils.closeIfRecreated

/**
 * Picks either a date up to dateUntil or an age in years (minAge..maxAge) and months; the neutral
 * button switches between the two. The date's month is 0-based, as DatePicker gives it.
 */
class DatePickerDialog(
    @StringRes private val titleDate: Int = 0,
    @StringRes private val titleAge: Int = 0,
    private val onDateSelected: (year: Int, month: Int, day: Int) -> Unit = { _, _, _ -> },
    private val onAgeSelected: (year: Int, month: Int) -> Unit = { _, _ -> },
    private val dateUntil: Date = Date(),
    private val minAge: Int? = null,
    private val maxAge: Int? = null
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A rebuilt instance would carry the constructor defaults: no-op callbacks and titles of
        // 0. On restore it is therefore dismissed unshown. On first creation the bundle is null
        // and nothing happens.
        closeIfRecreated(savedInstanceState)
    }

    // Starts false, which matches the initial layout: date picker visible, age pickers gone. The
    // OK handler reads it at click time, so it reflects the last toggle.
    private var ageMode = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val datePicker = DatePicker(context).apply {
            // Used only to split dateUntil into year, month and day for the picker's starting
            // position.
            val calendar = Calendar.getInstance().apply { time = dateUntil }
            // Caps the picker so no day after dateUntil can be chosen. The starting date is that
            // same day.
            maxDate = dateUntil.time
            // Calendar.MONTH is 0-based, as updateDate expects. For 5 January the call is (year,
            // 0, 5).
            updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        }
        val yearsPicker = NumberPicker(context).apply {
            minValue = minAge ?: 0
            // Keeps the range non-empty. minAge 10 with maxAge 5 gives 10..10, and minAge 120 with
            // no maxAge gives 120..120.
            maxValue = (maxAge ?: 99).coerceAtLeast(minValue)
        }
        val monthsPicker = NumberPicker(context).apply {
            minValue = 0
            // Twelve months would be a whole year, so 0..11.
            maxValue = 11
        }
        val agePickers = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(yearsPicker)
            addView(monthsPicker)
            // Hidden at first because the dialog opens in date mode.
            visibility = View.GONE
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(datePicker)
            addView(agePickers)
        }
        // The OK listener reads the pickers only when pressed, so it sees their final values.
        // Cancel has no listener and just closes the dialog.
        val dialog = AlertDialog.Builder(context)
            .setTitle(titleDate)
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (ageMode) onAgeSelected(yearsPicker.value, monthsPicker.value)
                else onDateSelected(datePicker.year, datePicker.month, datePicker.dayOfMonth)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setNeutralButton(titleAge, null)
            .create()
        // The neutral button switches between date and age without closing the dialog.
        dialog.setOnShowListener {
            // Dialog buttons exist only once the dialog is shown, so the button is fetched here
            // rather than in the builder.
            val switch = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            // Setting the button's own click listener replaces AlertDialog's handling, which would
            // otherwise dismiss the dialog after a neutral click.
            switch.setOnClickListener {
                ageMode = !ageMode
                datePicker.visibility = if (ageMode) View.GONE else View.VISIBLE
                agePickers.visibility = if (ageMode) View.VISIBLE else View.GONE
                dialog.setTitle(if (ageMode) titleAge else titleDate)
                // The button always names the other mode. In age mode it carries titleDate, so a
                // tap returns to date mode.
                switch.setText(if (ageMode) titleDate else titleAge)
            }
        }
        return dialog
    }

    companion object {
        fun show(
            fm: FragmentManager,
            @StringRes titleDate: Int,
            @StringRes titleAge: Int,
            onDateSelected: (year: Int, month: Int, day: Int) -> Unit,
            onAgeSelected: (year: Int, month: Int) -> Unit,
            dateUntil: Date,
            minAge: Int?,
            maxAge: Int?
        ) {
            // All instances share the tag "DatePickerDialog".
            DatePickerDialog(titleDate, titleAge, onDateSelected, onAgeSelected, dateUntil, minAge, maxAge)
                .show(fm, "DatePickerDialog")
        }
    }
}
