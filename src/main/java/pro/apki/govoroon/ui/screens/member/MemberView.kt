/*
 * Screen operations the member presenter calls: closing, showing a participant, opening the
 * editor, confirming deletion.
 */
package pro.apki.govoroon.ui.screens.member

import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.mvp.BaseView

interface MemberView : BaseView {
    fun goBack()
    fun showParticipant(participant: FamilyMember)
    fun showMemberEditor(participantId: Int, statusId: Int)
    fun showDeleteDialog(name: String, talkCount: Int)
}
