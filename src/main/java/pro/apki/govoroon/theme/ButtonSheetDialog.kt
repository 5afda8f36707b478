/*
 * Bottom sheet fragment that shows an optional title, an optional subtitle and a vertical list of
 * action buttons. The constructor values live only in fields and are applied to the inflated
 * layout in onViewCreated. The saved state is passed to closeIfRecreated in onCreate. Any button
 * tap dismisses the sheet through the adapter callback. The companion show builds a sheet and
 * shows it tagged with this class name.
 */
package pro.apki.govoroon.theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import pro.apki.govoroon.R
import pro.apki.govoroon.common.widgets.dialog.DialogTitle
import pro.apki.govoroon.ui.action.Action
import pro.apki.govoroon.utils.closeIfRecreated

class ButtonSheetDialog(
    private var title: DialogTitle? = null,
    private val subtitle: String? = null,
    private val actions: List<Action> = emptyList()
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreated(savedInstanceState)
    }

    /**
     * Built on first access in onViewCreated; dismissAllowingStateLoss lets a tap close the sheet
     * even after the host state has been saved.
     */
    private val buttonAdapter by lazy { ButtonAdapter { dismissAllowingStateLoss() } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local copy lets the mutable title property be smart-cast in the checks below; a null
        // title leaves the layout's text unchanged.
        val title = title

        if (title is DialogTitle.ListItemTitle) {
            requireView().findViewById<TextView>(R.id.titleTextView)!!.setText(title.resId)
        } else if (title is DialogTitle.TextTitle) {
            requireView().findViewById<TextView>(R.id.titleTextView)!!.text = title.text
        }

        // Hidden with GONE when subtitle is null, so it takes no space.
        requireView().findViewById<TextView>(R.id.subtitleTextView)!!.visibility =
            if (subtitle == null) View.GONE else View.VISIBLE
        if (subtitle != null) {
            requireView().findViewById<TextView>(R.id.subtitleTextView)!!.setText(subtitle)
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.buttonsRecyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = buttonAdapter
        buttonAdapter.setItems(actions)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object BottomSheet {
        fun show(fm: FragmentManager, title: DialogTitle, subtitle: String? = null, actions: List<Action>) {
            ButtonSheetDialog(title, subtitle, actions).show(fm, ButtonSheetDialog::class.java.name)
        }
    }
}
