/*
 * Actions the member screen forwards to its presenter, including loading by id.
 */
package pro.apki.govoroon.ui.screens.member

import pro.apki.govoroon.mvp.Presenter

interface MemberPresenter : Presenter<MemberView> {
    fun editParticipant()
    fun changeFamilyStatus()

    fun loadParticipant(participantId: Int)

    fun requestDelete()
}
