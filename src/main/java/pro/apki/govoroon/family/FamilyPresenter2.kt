package pro.apki.govoroon.family

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.mvp.BasePresenter
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Generation
import pro.apki.govoroon.family2.Relation
import pro.apki.govoroon.di.members.MembersInteractor
import timber.log.Timber

class FamilyPresenter2(
    private val familyInteractor: MembersInteractor
) : BasePresenter<FamilyView>(), FamilyPresenter {

    private val members: MutableList<FamilyMember> = mutableListOf()

    override fun loadFamily() {
        addDisposable(
            familyInteractor.loadMembers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { Timber.e(it, "Error getting family members") },
                    onSuccess = {
                        members.clear()
                        members.addAll(it)
                        // members with status 7 are kept out of the shown list
                        view?.showMembers(it.filter { !it.isSomebody })
                    }
                )
        )
    }

    override fun addMember(group: Generation) {
        // Used as is when the group is not CHILD and no adult is loaded yet.
        var statusId = Relation.Mother.id

        if (group == Generation.CHILD) {
            // A new child takes the status after the last child in load order, or 1 when there is
            // none.
            val lastChildStatusId = members.lastOrNull { it.isChild }?.statusId
            statusId = if (lastChildStatusId == null) Relation.Daughter.id else FamilyMember.nextStatusId(lastChildStatusId)
        } else {
            val adultStatusIds = listOf(Relation.Mother.id, Relation.Father.id)
            val lastAdultStatusId = members.lastOrNull { !it.isChild && !it.isSomebody }?.statusId
            val statusIds = members.map { it.statusId }
            // Once both 3 and 4 are taken, the next free status after the last adult is used;
            // otherwise the plain next status. With no adults the default 3 stays.
            if (statusIds.containsAll(adultStatusIds) && lastAdultStatusId != null) {
                statusId = FamilyMember.oppositeStatusId(lastAdultStatusId)
            } else if (lastAdultStatusId != null) {
                statusId = FamilyMember.nextStatusId(lastAdultStatusId)
            }
        }

        view?.showMemberEditor(statusId)
    }

    /**
     * Reloads the members, shows that the member with the given id was turned into somebody when
     * it was, and then shows the members.
     *
     * @param id id of the selected member
     */
    override fun selectMember(id: Int) {
        addDisposable(
            familyInteractor.loadMembers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { Timber.e(it, "Error loading family members") },
                    onSuccess = {
                        // Kept for addMember, which picks the next relation from these members.
                        members.clear()
                        members.addAll(it)
                        val turnedIntoSomebody = it.firstOrNull { it.id == id }?.isDefaultAfterDelete ?: false

                        if (turnedIntoSomebody) {
                            // Safe to use first here, since turnedIntoSomebody is true only when a
                            // member with this id was found.
                            view?.showMemberDeleted(it.first { it.id == id }.avatar)
                        }

                        view?.showMembers(it.filter { !it.isSomebody })
                    }
                )
        )
    }

}
