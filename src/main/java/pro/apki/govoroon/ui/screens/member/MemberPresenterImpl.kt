/*
 * Drives the member screen. loadParticipant starts two independent background loads: one stores
 * the member and shows it, the other keeps the number of talks. The edit, status-change and delete
 * actions all read the stored participant, so they depend on the member load having succeeded.
 * Deletion asks for confirmation only when talks exist and otherwise runs at once. A successful
 * delete or status change closes the screen. Every subscription goes through addDisposable.
 */
package pro.apki.govoroon.ui.screens.member

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.di.members.MembersInteractor
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.mvp.BasePresenter
import timber.log.Timber

class MemberPresenterImpl(private val familyInteractor: MembersInteractor)
    : BasePresenter<MemberView>(), MemberPresenter {

    /**
     * Stays zero until loadTalkIds succeeds, so an early or failed load lets requestDelete
     * delete directly.
     */
    private var talkCount: Int = 0
    /**
     * Set only in a successful loadMember callback; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var participant: FamilyMember

    override fun editParticipant() {
        view?.showMemberEditor(participant.id, participant.statusId)
    }

    override fun changeFamilyStatus() {
        // On success the screen closes; on failure ChangeErrorHandler only logs the error and the
        // screen stays open.
        addDisposable(familyInteractor
            .convertToSomebody(participant.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(ChangeErrorHandler) { view?.goBack() })
    }

    override fun loadParticipant(participantId: Int) {
        addDisposable(familyInteractor
            .loadMember(participantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Error getting participant: $participantId") },
                onSuccess = {
                    participant = it
                    view?.showParticipant(participant)
                }
            ))

        // Runs at the same time as the member load, with no fixed order of completion.
        addDisposable(familyInteractor
            .loadTalkIds(participantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Error getting talks with participant $participantId") },
                onSuccess = {
                    talkCount = it.size
                }
            ))
    }


    override fun requestDelete() {
        // For example, with 3 talks the dialog shows the name and 3; with 0 the participant is
        // deleted without asking.
        if (talkCount > 0) {
            view?.showDeleteDialog(participant.name, talkCount)
        } else {
            deleteParticipant(participant.id)
        }
    }

    private fun deleteParticipant(participantId: Int) {
        addDisposable(familyInteractor.deleteMember(participantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(DeleteErrorHandler) { view?.goBack() })

    }

}
