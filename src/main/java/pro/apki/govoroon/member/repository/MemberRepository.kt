/*
 * Declares reactive access to stored family members. Observing the list uses a Flowable; one-off
 * reads and single saves or updates use Singles that emit the resulting member; deletes,
 * conversion and bulk inserts use Completables. It can also look up the talk ids linked to a
 * member.
 */
package pro.apki.govoroon.member.repository

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import pro.apki.govoroon.family2.FamilyMember

interface MemberRepository {
    fun getMembers(): Flowable<List<FamilyMember>>
    fun getParticipants(): Single<List<FamilyMember>>
    fun deleteParticipant(id: Int): Completable
    fun convertParticipantToSomebody(participantId: Int): Completable
    fun hasNoSomebody(): Single<Boolean>
    fun getParticipant(id: Int): Single<FamilyMember>
    fun getMemberTalkIds(memberId: Int): Single<List<Int>>
    fun saveParticipant(member: FamilyMember): Single<FamilyMember>
    fun saveParticipants(participants: MutableList<FamilyMember>): Completable
    fun updateParticipant(member: FamilyMember): Single<FamilyMember>
    fun deleteParticipantsByStatus(statusId: Int): Completable
}
