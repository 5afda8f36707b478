package pro.apki.govoroon.talks.ui.main.hint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pro.apki.govoroon.R

/**
 * Sheet with a hint for the talks list, shown once there are five talks or more.
 */
class HintFragment : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the sheet adds the view to its container itself.
        return inflater.inflate(R.layout.fragment_hint, container, false)
    }

    companion object {
        fun show(fm: FragmentManager) {
            // Tagged with the simple class name, so the sheet can be looked up by it.
            HintFragment().show(fm, HintFragment::class.java.simpleName)
        }
    }
}
