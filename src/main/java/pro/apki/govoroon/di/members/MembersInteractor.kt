package pro.apki.govoroon.di.members

import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.family2.FamilyMember

class MembersInteractor(private val membersRepository: MemberRepository) {

    /**
     * The method names here do not match the repository calls they forward to; callers get
     * whatever those calls return.
     */
    fun observeStatus(activeTalkId: Int) = membersRepository.convertParticipantToSomebody(activeTalkId)

    fun observeCount(activeTalkId: Int) = membersRepository.deleteParticipant(activeTalkId)

    fun loadMember(activeTalkId: Int) = membersRepository.getParticipant(activeTalkId)

    fun loadMemberIds(activeTalkId: Int) = membersRepository.getTalkMemberIds(activeTalkId)

    // Every member, status 7 included
    fun loadMembers() = membersRepository.getParticipants()

    /**
     * Return member list without members in status 7
     */
    fun getMembers() = membersRepository.getParticipants()
            .flatMap(ActiveMembersMapper)

    /**
     * Adding goes through saveParticipant and removal through updateParticipant, so removal changes a stored
     * row rather than deleting it.
     */
    fun addMember(member: FamilyMember) = membersRepository.saveParticipant(member)

    fun removeMember(member: FamilyMember) = membersRepository.updateParticipant(member)

}
