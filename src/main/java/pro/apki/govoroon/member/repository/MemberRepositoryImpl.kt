/*
 * Implements the member repository over a participant DAO and a talk DAO, converting between
 * stored entities and FamilyMember with MemberMapper. Both list reads sort members by generation.
 * A single save or update emits the member it was given, with the new row id set on insert. The
 * localized "somebody" label comes from the string provider.
 */
package pro.apki.govoroon.member.repository

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import pro.apki.govoroon.R
import pro.apki.govoroon.strings.StringProvider
import pro.apki.govoroon.data.member.MemberMapper
import pro.apki.govoroon.di.participant.ParticipantDao
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.talk.dao.TalkDao

class MemberRepositoryImpl(
    private val memberDao: ParticipantDao,
    private val talksDao: TalkDao,
    private val stringResourceProvider: StringProvider
) : MemberRepository {
    /**
     * Emits a freshly mapped and sorted list on every DAO emission; sortedBy is stable, so members
     * of the same generation keep the DAO's order.
     */
    override fun getMembers(): Flowable<List<FamilyMember>> = memberDao.getAll()
        .map { entities ->
            entities.map { MemberMapper.toMember(it) }
                .sortedBy { it.generation }
        }

    override fun getParticipants(): Single<List<FamilyMember>> = memberDao.listAll()
        .map { entities ->
            entities.map { MemberMapper.toMember(it) }
                .sortedBy { it.generation }
        }

    override fun deleteParticipant(id: Int): Completable = memberDao.deleteById(id)

    override fun convertParticipantToSomebody(participantId: Int): Completable =
        memberDao.convertFamilyParticipantsToSomeBody(
            participantId,
            stringResourceProvider.getString(R.string.somebody)
        )

    /**
     * Completes with true when the DAO yields no "somebody" row (status 7) and false when it
     * yields one.
     */
    override fun hasNoSomebody(): Single<Boolean> = memberDao.observeFirstSomebody()
        .isEmpty

    override fun getParticipant(id: Int): Single<FamilyMember> = memberDao.findById(id)
        .map(MemberMapper::toMember)

    /**
     * A member quoted several times in one talk yields that talk once; distinct keeps first-seen
     * order, so quotes in talks 3, 5, 3 give [3, 5].
     */
    override fun getMemberTalkIds(memberId: Int): Single<List<Int>> = talksDao.getQuotesByParticipantId(memberId)
        .map { list -> list.map { quote -> quote.talkId }.distinct() }

    // The DAO emits the row id of the stored entity
    override fun saveParticipant(member: FamilyMember): Single<FamilyMember> =
        memberDao.insert(MemberMapper.toEntity(member))
            .map { member.copy(id = it.toInt()) }

    /**
     * Completes once the DAO update completes, then emits the same member object that was passed
     * in, not a re-read of the row; a null dateOfBirth is passed as a null time.
     */
    override fun updateParticipant(member: FamilyMember): Single<FamilyMember> = memberDao.updateMember(
        member.id,
        member.name,
        member.avatar,
        member.statusId,
        member.dateOfBirth?.time,
        member.isDefaultAfterDelete
    ).toSingle { member }

    /**
     * The mapper leaves the ids out, so each row gets a new key; the new row ids are not reported
     * back.
     */
    override fun saveParticipants(participants: MutableList<FamilyMember>): Completable =
        memberDao.insertAll(participants.map { MemberMapper.toEntity(it) })

    override fun deleteParticipantsByStatus(statusId: Int): Completable = memberDao.deleteByStatusId(statusId)
}
