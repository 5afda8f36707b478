package pro.apki.govoroon.participant.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_bottom_sheet_delete_participant.view.*
import pro.apki.govoroon.R
import pro.apki.govoroon.utils.closeIfRecreated

/**
 * Callbacks arrive through the constructor, so a fragment recreated by the system has only their
 * defaults and closes.
 */
class DeleteParticipantDialog(
    private val name: String = "",
    private val talkCount: Int = 0,
    private val onEditClick: () -> Unit = {},
    private val onDeleteClick: () -> Unit = {}
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreated(savedInstanceState)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(requireContext(), R.layout.dialog_bottom_sheet_delete_participant, null)
        // With no talks the subtitle stays as the layout declares it. The count both picks the
        // plural form and fills the second format argument.
        if (talkCount > 0) {
            contentView.subtitle.visibility = View.VISIBLE
            contentView.subtitle.text = requireContext().resources.getQuantityString(
                R.plurals.delete_participant_dialog_title,
                talkCount,
                name,
                talkCount
            )
        }
        // The callback runs before the dismiss, so it fires even if the sheet closes right after.
        contentView.editButton.setOnClickListener {
            onEditClick.invoke()
            dialog.dismiss()
        }
        contentView.deleteButton.setOnClickListener {
            onDeleteClick.invoke()
            dialog.dismiss()
        }
        contentView.cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(contentView)
    }
}
