package pro.apki.govoroon.domain.usecase

import io.reactivex.Completable
import pro.apki.govoroon.R
import pro.apki.govoroon.prefs.PrefsStore
import pro.apki.govoroon.strings.StringProvider
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Relation

class ResetParticipantsUseCase(
        private val membersRepository: MemberRepository,
        private val stringResourceProvider: StringProvider,
        preferenceContract: PrefsStore
) {
    /**
     * Members with status 7 (Somebody) are deleted first, and the six stubs are saved only after
     * that step completes.
     */
    private fun resetParticipants(): Completable = membersRepository.deleteParticipantsByStatus(Relation.Somebody.id)
            .andThen(membersRepository.saveParticipants(getStubParticipants().toMutableList()))

    /**
     * The reset runs when hasNoSomebody emits true. Any other result completes at once without
     * writing.
     */
    fun ensureParticipantsExist(): Completable = membersRepository.hasNoSomebody()
            .flatMapCompletable { if (it) resetParticipants() else Completable.complete() }

    // Placeholder participants stored when none exist yet
    private fun getStubParticipants(): List<FamilyMember> {
        // The stubs have ids 1 to 6, each with a different image, and all share the same name, the
        // Somebody status and null. The image is stored as a resource path string, not as a
        // resolved resource id.
        return listOf(
                FamilyMember(1, stringResourceProvider.getString(R.string.somebody), "R.drawable.ic_fox", Relation.Somebody.id, null),
                FamilyMember(2, stringResourceProvider.getString(R.string.somebody), "R.drawable.ic_frog", Relation.Somebody.id, null),
                FamilyMember(3, stringResourceProvider.getString(R.string.somebody), "R.drawable.ic_dog", Relation.Somebody.id, null),
                FamilyMember(4, stringResourceProvider.getString(R.string.somebody), "R.drawable.ic_monkey", Relation.Somebody.id, null),
                FamilyMember(5, stringResourceProvider.getString(R.string.somebody), "R.drawable.ic_panda", Relation.Somebody.id, null),
                FamilyMember(6, stringResourceProvider.getString(R.string.somebody), "R.drawable.ic_chick", Relation.Somebody.id, null)
        )
    }
}
