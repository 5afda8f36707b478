/*
 * Runs the screen for creating or editing a family member. The injected presenter drives it
 * through the MemberView callbacks, and click listeners send user actions back to the presenter.
 * The participant id argument picks the mode: zero means creating, any other value loads that
 * member for editing. The name, relation and birth-date dialogs pass their results straight to
 * presenter methods. Photos come from the camera or the gallery through startActivityForResult,
 * are copied to a local file, reported to the presenter and drawn with Picasso. photoUri links
 * launchCamera to onActivityResult and survives recreation through the saved state.
 */
package pro.apki.govoroon.family.editmember

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.documentfile.provider.DocumentFile
import com.squareup.picasso.Picasso
import java.io.File
import java.io.IOException
import java.util.Locale
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.fragment_member_edit.*
import org.koin.android.ext.android.inject
import pro.apki.govoroon.R
import pro.apki.govoroon.theme.ButtonSheetDialog.BottomSheet
import pro.apki.govoroon.ui.action.Action
import pro.apki.govoroon.ui.action.ColorScheme
import pro.apki.govoroon.ui.action.TextContainer
import pro.apki.govoroon.common.widgets.ImageFileCreator
import pro.apki.govoroon.common.widgets.dialog.DialogTitle.ListItemTitle
import pro.apki.govoroon.mvp.BaseFragment
import pro.apki.govoroon.family.edit.member.dialog.BirthDatePickerDialog
import pro.apki.govoroon.family.editmember.dialog.NameEditDialog
import pro.apki.govoroon.family.edit.member.dialog.RelationPickerDialog
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Generation
import pro.apki.govoroon.family2.RelationResolver
import pro.apki.govoroon.talks.edit.TalkEditFragment
import pro.apki.govoroon.utils.applyInsets
import pro.apki.govoroon.utils.argument
import pro.apki.govoroon.utils.popBack
import pro.apki.govoroon.utils.formatDate
import pro.apki.govoroon.utils.AvatarLoader
import pro.apki.govoroon.utils.toLocalFile
import pro.apki.govoroon.utils.putArgs

internal class MemberEditFragment : BaseFragment<MemberView, MemberPresenter>(R.layout.fragment_member_edit), MemberView {

    override val presenter: MemberPresenter by inject()

    /**
     * Set by launchCamera before the camera starts and read back in onActivityResult for request
     * 102, so it must not be reset while the camera is open.
     */
    private var photoUri: Uri? = null

    /**
     * Zero selects creation mode in onViewCreated; any other value is loaded through
     * presenter.loadParticipant.
     */
    private val participantId: Int by argument<Int>("EXTRA_PARTICIPANT_ID")
    /**
     * Passed to presenter.onRelationSelected on every view creation, in both modes.
     */
    private val statusId: Int by argument<Int>("EXTRA_STATUS_ID")

    companion object {
        // With the defaults the screen opens in creation mode with status 1 preselected.
        fun newInstance(
                participantId: Int = 0,
                statusId: Int = 1
        ): MemberEditFragment {
            return MemberEditFragment().putArgs(
                    "EXTRA_PARTICIPANT_ID" to participantId,
                    "EXTRA_STATUS_ID" to statusId
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera writes to photoUri, so it is kept when the screen is recreated meanwhile.
        photoUri = savedInstanceState?.getParcelable("photoUri")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoUri", photoUri)
    }

    override fun showParticipant(participant: FamilyMember) {
        nameTextView.text = participant.name
        AvatarLoader.load(avatarImageView, participant.coloredAvatar)
        familyStatusTextView.setText(RelationResolver.relationNameResFor(participant.statusId))
        // The birthday row is only shown here, never hidden, so a member without a birth date
        // leaves it as the layout or showRelation set it.
        if (participant.dateOfBirth != null) {
            birthdayTextView.text = participant.dateOfBirth.formatDate()
            birthdayLayout.visibility = View.VISIBLE
        }
    }

    override fun updateValidity(
            hasName: Boolean,
            hasStatus: Boolean,
            hasBirthday: Boolean
    ) {
        // The done button appears only when all three fields are filled; otherwise it is removed
        // and a hint lists what is still missing.
        if (hasName && hasStatus && hasBirthday) {
            //submit button active
            doneImageView.visibility = View.VISIBLE
            doneButton.visibility = View.VISIBLE
            leftToFillTextView.visibility = View.GONE
        } else {
            //show what was not filled
            doneImageView.visibility = View.INVISIBLE
            doneButton.visibility = View.GONE
            leftToFillTextView.visibility = View.VISIBLE
            // The trailing space separates the label from the field list that follows.
            var leftToFillText = getString(R.string.left_to_fill) + " "
            // The all-missing case must be tested first, because the pair branches below would
            // also match it. Example: hasName true, hasStatus false, hasBirthday false skips the
            // first three branches and matches the fourth, giving the label followed by "family
            // status, birthday" in lower case.
            if (!hasName && !hasStatus && !hasBirthday) {
                leftToFillText = leftToFillText +
                        getString(R.string.name).toLowerCase(Locale.ROOT) + ", " +
                        getString(R.string.family_status).toLowerCase(Locale.ROOT) + ", " +
                        getString(R.string.birthday).toLowerCase(Locale.ROOT)
            } else if (!hasName && !hasStatus) {
                leftToFillText = leftToFillText +
                        getString(R.string.name).toLowerCase(Locale.ROOT) + ", " +
                        getString(R.string.family_status).toLowerCase(Locale.ROOT)
            } else if (!hasName && !hasBirthday) {
                leftToFillText = leftToFillText +
                        getString(R.string.name).toLowerCase(Locale.ROOT) + ", " +
                        getString(R.string.birthday).toLowerCase(Locale.ROOT)
            } else if (!hasStatus && !hasBirthday) {
                leftToFillText = leftToFillText +
                        getString(R.string.family_status).toLowerCase(Locale.ROOT) + ", " +
                        getString(R.string.birthday).toLowerCase(Locale.ROOT)
            } else if (!hasName) {
                leftToFillText = leftToFillText +
                        getString(R.string.name).toLowerCase(Locale.ROOT)
            } else if (!hasStatus) {
                leftToFillText = leftToFillText +
                        getString(R.string.family_status).toLowerCase(Locale.ROOT)
            } else if (!hasBirthday) {
                leftToFillText = leftToFillText +
                        getString(R.string.birthday).toLowerCase(Locale.ROOT)
            }
            leftToFillTextView.text = leftToFillText
        }
    }

    override fun updateHasChanges(hasChanges: Boolean, valid: Boolean) {
        // Saving is offered only for a valid form that has changed. doneImageView is also set by
        // updateValidity, so whichever of the two runs last decides its visibility.
        if (hasChanges && valid) {
            doneImageView.visibility = View.VISIBLE
            saveButton.visibility = View.VISIBLE
            noChangeTextView.visibility = View.GONE
        } else {
            doneImageView.visibility = View.INVISIBLE
            saveButton.visibility = View.GONE
            noChangeTextView.visibility = View.VISIBLE
        }
    }

    override fun showRelation(res: Int, generation: Generation) {
        familyStatusTextView.text = getString(res)
        // The birthday row is shown only for the CHILD generation and hidden for every other.
        birthdayLayout.isVisible = generation == Generation.CHILD
    }

    override fun showRelationPicker(relation: Int) {
        // The picker reports the chosen relation directly to presenter.onRelationChanged.
        RelationPickerDialog(
                presenter::onRelationChanged,
                relation
        ).show(childFragmentManager, RelationPickerDialog::class.java.simpleName)
    }

    override fun showNameHints(hint: String, title: String, name: String) {
        NameEditDialog(
                title,
                hint,
                name,
                presenter::onNameChanged
        )
                .show(childFragmentManager, NameEditDialog::class.java.name)
    }

    override fun showName(name: String) {
        nameTextView.text = name
    }

    private fun launchCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no app able to take pictures, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = ImageFileCreator.createImageFile(requireContext())
            } catch (ex: IOException) {
                // If the file cannot be created, photoFile stays null and the camera is not
                // launched.
                ex.printStackTrace()
            }
            if (photoFile != null) {
                // The authority is the package name plus ".provider". It must match a FileProvider
                // declared for the app, otherwise getUriForFile throws.
                photoUri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.provider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                // 102 is the request code for taking a photo
                takePictureIntent.putExtra("BUNDLE_LAST_REQUEST_ID", 102)
                // The result comes back to onActivityResult under request code 102.
                startActivityForResult(takePictureIntent, 102)
            }
        }
    }

    private fun launchGalleryPicker() {
        val intent = Intent()
        intent.type = "image/*"
        // 101 is the request code for choosing a photo
        intent.putExtra("BUNDLE_LAST_REQUEST_ID", 101)
        intent.action = Intent.ACTION_GET_CONTENT
        // The chooser wraps the picker, and its result arrives under request code 101.
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.edit)),
                101
        )
    }

    /**
     * Shows a bottom sheet with two actions: the lighter one opens the camera and the darker one
     * opens the gallery.
     */
    fun openPhotoOptions() {
        BottomSheet.show(
                childFragmentManager,
                ListItemTitle(R.string.photo_options_title),
                actions = listOf(
                        Action(TextContainer(R.string.take_a_photo, ColorScheme.LIGHT)) {
                            launchCamera()
                        },
                        Action(TextContainer(R.string.choose_from_photo_library, ColorScheme.DARK)) {
                            launchGalleryPicker()
                        }
                )
        )
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and photoUri is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            // Both branches produce a Uri of a local copy, or null, in which case nothing changes.
            // Any other request code with RESULT_OK throws.
            val localPhotoUri: Uri? = when (requestCode) {
                101 -> {
                    // A gallery result without data yields null and is skipped.
                    data?.data?.let {
                        requireContext().toLocalFile(it)
                    }
                }
                102 -> {
                    photoUri?.let { originalUri ->
                        val localUri = requireContext().toLocalFile(originalUri)
                        // The camera file is removed only after toLocalFile has made its own copy.
                        // Deleting it earlier would leave nothing to copy.
                        DocumentFile.fromSingleUri(requireContext(), originalUri)?.delete()
                        localUri
                    }
                }
                else -> throw IllegalArgumentException("don't know request code $requestCode")
            }
            // The presenter receives the local Uri as a string. The preview is drawn with a corner
            // radius of 42 and no margin.
            localPhotoUri?.let {
                presenter.onPhotoChanged(it.toString())
                Picasso.get()
                        .load(it)
                        .transform(
                                RoundedCornersTransformation(42, 0)
                        )
                        .into(avatarImageView)
            }
        }
    }

    override fun showPhoto(avatarRes: String) {
        // Only the text after the last dot is used as the drawable name, so "a.b.c" looks up "c",
        // and a value with no dot is used whole. getIdentifier returns 0 when no such drawable
        // exists.
        val avatarDrawable = requireActivity().resources.getIdentifier(
                avatarRes.split(".").last(),
                "drawable",
                requireActivity().packageName
        )
        avatarImageView.setImageResource(avatarDrawable)
    }

    override fun showBirthDate(
            day: Int?,
            month: Int?,
            year: Int?) {
        // The values may be null and are passed in year, month, day order, the reverse of this
        // method's parameters. The chosen date goes to presenter.onBirthDateSet.
        BirthDatePickerDialog(
                presenter::onBirthDateSet,
                year,
                month,
                day
        ).show(
                childFragmentManager,
                BirthDatePickerDialog::class.java.simpleName
        )
    }

    /**
     * Only reveals the birthday row; the date dialog itself is opened by showBirthDate.
     */
    override fun showBirthDatePicker() {
        birthdayLayout.visibility = View.VISIBLE
    }

    override fun showBirthDateText(date: String) {
        birthdayTextView.text = date
    }

    /**
     * Clears the text and hides the row, so a stale date is not shown when the row reappears.
     */
    override fun clearBirthDate() {
        birthdayTextView.text = ""
        birthdayLayout.visibility = View.GONE
    }

    override fun showPhotoOptions() {
        openPhotoOptions()
    }

    override fun showSavedMember(member: FamilyMember) {
        (targetFragment as? TalkEditFragment)?.onMemberSelected(member)
    }

    override fun closeEditor() {
        popBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both modes start with the form marked invalid. Edit mode then loads the participant,
        // which fills the fields through showParticipant.
        if (participantId != 0) {
            saveEditFrameLayout.visibility = View.VISIBLE
            toolbarTitleTextVeiw.text = getString(R.string.editing)
            updateValidity(false, false, false)
            presenter.loadParticipant(participantId)
        } else {
            createParticipantFrameLayout.visibility = View.VISIBLE
            toolbarTitleTextVeiw.text = getString(R.string.creation)
            updateValidity(false, false, false)
        }
        // The status from the arguments is applied in both modes, after the mode-specific setup.
        presenter.onRelationSelected(statusId)

        nameLayout.setOnClickListener { presenter.updateNameHints() }
        familyStatusLayout.setOnClickListener { presenter.onRelationPickerRequested() }
        birthdayLayout.setOnClickListener { presenter.refreshBirthDate() }
        avatarImageView.setOnClickListener { presenter.onPhotoOptionsRequested() }
        // Clipping to the background outline gives the avatar frame the rounded corners of its
        // background shape.
        avatarFrameLayout.apply {  //rounded corners for image
             outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
        }

        closeImageView.setOnClickListener { closeEditor() }
        // All three save controls lead to the same presenter call, and the update methods decide
        // which of them is visible.
        doneImageView.setOnClickListener { presenter.saveMember() }
        doneButton.setOnClickListener { presenter.saveMember() }
        saveButton.setOnClickListener { presenter.saveMember() }

        setupInsets()

    }

    private fun setupInsets() {
        memberEditRootView.applyInsets()
        // The listener sets the top padding to the status-bar inset, keeps the other paddings, and
        // consumes the insets so child views do not apply them again.
        memberEditRootView.setOnApplyWindowInsetsListener { v, insets ->
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            insets.consumeSystemWindowInsets()
        }
    }



    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // A null container is skipped, and the layout is then inflated by the base class.
        container?.applyInsets()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

}
