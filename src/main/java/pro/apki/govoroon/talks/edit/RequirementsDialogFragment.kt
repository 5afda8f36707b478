/*
 * Shows a wide, untitled dialog whose content comes from a layout and whose only action, the okay
 * button, closes it. The companion show creates a new instance and adds it to the given fragment
 * manager. onCreate sets the style before the dialog exists, onCreateView inflates the content,
 * and onViewCreated wires up the button.
 */
package pro.apki.govoroon.talks.edit

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pro.apki.govoroon.R

internal class RequirementsDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GovoroonTheme_DialogWideStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_requirements, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.okayButton)!!.setOnClickListener {
            // Dismissing while allowing state loss lets the button close the dialog even after the
            // host has saved its instance state.
            dismissAllowingStateLoss()
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.background_dialog_rounded))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun show(fm: FragmentManager) {
            RequirementsDialogFragment().show(fm, "javaClass")
        }
    }
}
