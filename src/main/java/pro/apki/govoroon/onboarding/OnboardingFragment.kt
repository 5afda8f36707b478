/*
 * Shows onboarding content as a full-height bottom sheet that opens expanded and closes when
 * released while moving down. onAttach takes the parent fragment as the dismiss listener if it
 * implements that interface, and onDismiss notifies it before the base class runs. onStart
 * stretches the sheet view and attaches a callback that remembers the direction of the last slide.
 * When the sheet settles, that callback forces it hidden or expanded, and it dismisses with state
 * loss allowed once the sheet is hidden, or expanded after a downward slide.
 */
package pro.apki.govoroon.onboarding

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pro.apki.govoroon.R

class OnboardingFragment : BottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.AppBottomSheetDialogTheme

    private var dismissListener: DismissListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host is an activity or a parent that is not a DismissListener; dismissal
        // then notifies nobody.
        dismissListener = parentFragment as? DismissListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.onDismissed()
        super.onDismiss(dialog)
    }

    private fun createBottomSheetCallback(behavior: BottomSheetBehavior<View>) =
        object : BottomSheetBehavior.BottomSheetCallback() {
            // Only the sign of the latest reported offset is kept; a negative offset counts as
            // moving down.
            private var slidingDown = false
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                slidingDown = slideOffset < 0
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // When released, snap to hidden if the sheet was moving down, otherwise back to expanded
                if (newState == BottomSheetBehavior.STATE_SETTLING) {
                    if (slidingDown) {
                        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                    } else {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismissAllowingStateLoss()
                }
                // A release that settled back to expanded after a downward slide still closes the
                // sheet.
                if (newState == BottomSheetBehavior.STATE_EXPANDED && slidingDown) {
                    dismissAllowingStateLoss()
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // design_bottom_sheet is the Material library's container id for the sheet; the !! below
        // throws if it is not found.
        val bottomSheet = requireDialog().findViewById<View>(R.id.design_bottom_sheet)
        // The bottom sheet is stretched to full height.
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        behavior.addBottomSheetCallback(createBottomSheetCallback(behavior))
    }

    companion object {
        fun show(fm: FragmentManager) {
            val fragment = OnboardingFragment()
            // The tag is a fixed string, so every instance shares it.
            fragment.show(fm, "javaClass")
        }
    }
}
