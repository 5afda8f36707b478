/*
 * Shows a single-choice list of six relations in a fixed order. The entry whose id equals relation
 * is preselected. A tap reports the tapped relation's id and closes the dialog.
 */
package pro.apki.govoroon.family.edit.member.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.Relation
import pro.apki.govoroon.utils.closeIfRecreated

/**
 * List of family relations; the chosen relation id goes to onRelationPicked.
 */
class RelationPickerDialog(
    private val onRelationPicked: (Int) -> Unit = {},
    private val relation: Int = 0
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt instances would have lost onRelationPicked, so they close on restore.
        closeIfRecreated(savedInstanceState)
    }

    // The list order is the on-screen order, and the clicked index `which` maps straight back into
    // it.
    private val relations = listOf(
        Relation.Daughter,
        Relation.Son,
        Relation.Mother,
        Relation.Father,
        Relation.Grandmother,
        Relation.Grandfather
    )

    // When no relation's id equals relation, indexOfFirst gives -1 and the list opens with nothing
    // checked.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.family_status)
            .setSingleChoiceItems(
                relations.map { getString(it.nameRes) }.toTypedArray(),
                relations.indexOfFirst { it.id == relation }
            ) { dialog, which ->
                onRelationPicked(relations[which].id)
                // A single-choice list does not close on its own after a tap, so it is dismissed
                // here.
                dialog.dismiss()
            }
            .create()
}
