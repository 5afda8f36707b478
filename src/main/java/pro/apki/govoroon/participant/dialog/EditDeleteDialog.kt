/*
 * Presents up to three actions in a bottom sheet: an optional upper row, edit and delete. Each
 * action runs its callback and then closes the sheet. onCreate handles a system-recreated
 * instance, and setupDialog inflates the layout, applies the title and row visibility, and wires
 * the click listeners.
 */
package pro.apki.govoroon.participant.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_bottom_sheet_edit_delete.view.*
import pro.apki.govoroon.R
import pro.apki.govoroon.utils.closeIfRecreated

/**
 * Without onUpperClick the upper row is hidden. A titleRes of null keeps the layout's title text.
 * A sheet the system recreates has only the defaults and closes.
 */
class EditDeleteDialog(
    private @StringRes val titleRes: Int? = null,
    private var onUpperClick: (() -> Unit)? = null,
    private var onEditClick: () -> Unit = {},
    private var onDeleteClick: () -> Unit = {}
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreated(savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(requireContext(), R.layout.dialog_bottom_sheet_edit_delete, null)
        titleRes?.let { contentView.titleTextView.setText(it) }
        if (onUpperClick == null) {
            contentView.upperText.visibility = View.GONE
        } else {
            contentView.upperText.visibility = View.VISIBLE
        }
        // The listener is set even when the row is hidden; the safe call means a null callback
        // only closes the sheet.
        contentView.upperText.setOnClickListener {
            onUpperClick?.invoke()
            dialog.dismiss()
        }
        contentView.middleText.setOnClickListener {
            onEditClick.invoke()
            // Unlike the other rows, this calls the fragment's dismiss rather than the dialog's.
            dismiss()
        }
        contentView.lowerText.setOnClickListener {
            onDeleteClick.invoke()
            dialog.dismiss()
        }
        dialog.setContentView(contentView)
    }
}
