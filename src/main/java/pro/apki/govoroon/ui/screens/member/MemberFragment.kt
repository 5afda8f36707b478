/*
 * Shows one participant's profile. The id comes from the fragment arguments, and onViewCreated
 * asks the presenter to load that participant. Results come back through the MemberView callbacks,
 * which fill in the views or open other screens. The menu and the delete dialog pass user choices
 * back to the presenter. The toolbar's top margin follows the window insets.
 */
package pro.apki.govoroon.ui.screens.member

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import kotlinx.android.synthetic.main.fragment_member.*
import org.koin.android.ext.android.inject
import pro.apki.govoroon.R
import pro.apki.govoroon.family.editmember.MemberEditFragment
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.RelationResolver
import pro.apki.govoroon.utils.formatDate
import pro.apki.govoroon.utils.argument
import pro.apki.govoroon.utils.AvatarLoader
import pro.apki.govoroon.utils.popBack
import pro.apki.govoroon.utils.openScreen
import pro.apki.govoroon.utils.putArgs
import pro.apki.govoroon.mvp.BaseFragment
import pro.apki.govoroon.participant.dialog.DeleteParticipantDialog
import pro.apki.govoroon.participant.dialog.EditDeleteDialog

class MemberFragment : BaseFragment<MemberView, MemberPresenter>(R.layout.fragment_member), MemberView {
    companion object {
        /**
         * The "participant_id" key must match the one the argument delegate below reads, or the id
         * lookup fails.
         */
        fun newInstance(participantId: Int): MemberFragment {
            val fragment = MemberFragment()
            fragment.putArgs("participant_id" to participantId)
            return fragment
        }
    }

    override val presenter: MemberPresenter by inject()

    private val participantId by argument<Int>("participant_id")

    private fun setupToolbarInsets() {
        // Pushes the toolbar below the status bar by using the top system inset as its margin. It
        // then returns consumed insets so they are not applied again further down.
        memberRootView.setOnApplyWindowInsetsListener { view, insets ->
            val params = toolbarView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = insets.systemWindowInsetTop
            toolbarView.layoutParams = params
            insets.consumeSystemWindowInsets()
        }
    }

    fun showMenu() {
        EditDeleteDialog(
            onEditClick = { presenter.editParticipant() },
            onDeleteClick = { presenter.requestDelete() }
        ).show(childFragmentManager, EditDeleteDialog::class.java.simpleName)
    }

    override fun goBack() {
        this.popBack()
    }

    override fun showParticipant(participant: FamilyMember) {
        toolbarTitleTextVeiw.text = participant.name
        nameTextView.text = participant.name
        AvatarLoader.load(avatarImageView, participant.coloredAvatar)
        familyStatusTextView.setText(RelationResolver.relationNameResFor(participant.statusId))

        // The birthday row is made visible only when a date exists and is never hidden here, so
        // the layout's own default applies when the date is null.
        participant.dateOfBirth?.let {
            birthdayTextView.text = it.formatDate()
            birthdayLayout.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clipping to the background outline gives the avatar the shape of its frame's background.
        avatarFrameLayout.outlineProvider = ViewOutlineProvider.BACKGROUND
        avatarFrameLayout.clipToOutline = true

        backImageView.setOnClickListener { goBack() }
        menuImageView.setOnClickListener { showMenu() }

        // The presenter's edit, delete and status actions read the participant this load stores,
        // so the load has to finish before those menu actions can work.
        presenter.loadParticipant(participantId)

        setupToolbarInsets()
    }

    override fun showMemberEditor(participantId: Int, statusId: Int) {
        this.openScreen(MemberEditFragment.newInstance(participantId, statusId))
    }

    override fun showDeleteDialog(name: String, talkCount: Int) {
        // The first callback goes to editParticipant and the second to changeFamilyStatus, in that
        // order.
        DeleteParticipantDialog(name, talkCount, { presenter.editParticipant() }, {
            presenter.changeFamilyStatus()
        }).show(childFragmentManager, DeleteParticipantDialog::class.java.simpleName)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
