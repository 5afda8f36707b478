/*
 * Shows a bottom sheet with an avatar image and an OK button that closes it. show stores the
 * avatar string as the fragment argument EXTRA_AVATAR, and setupDialog reads it back when it
 * builds the content view.
 */
package pro.apki.govoroon.family.dialog

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pro.apki.govoroon.R
import pro.apki.govoroon.common.widgets.RoundedImageView
import pro.apki.govoroon.utils.argument
import pro.apki.govoroon.utils.AvatarLoader
import pro.apki.govoroon.utils.putArgs

class MemberDeletedBottomSheet : BottomSheetDialogFragment() {

    companion object FACTORY {
        fun show(fm: FragmentManager, defaultMemberAvatar: String) =
                MemberDeletedBottomSheet().putArgs("EXTRA_AVATAR" to defaultMemberAvatar).show(fm, "javaClass")
    }

    /**
     * Must use the same key string that show writes; the two literals are paired by hand.
     */
    private val avatarPhotoUrl: String by argument("EXTRA_AVATAR")

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(requireContext(), R.layout.dialog_bottom_sheet_member_deleted, null)

        val avatarView: RoundedImageView = contentView.findViewById(R.id.avatarImageView)!!
        AvatarLoader.load(avatarView, avatarPhotoUrl)

        // The button dismisses the dialog object passed in here, which closes the sheet.
        contentView.findViewById<TextView>(R.id.okButton)!!.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(contentView)
    }
}
