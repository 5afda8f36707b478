package pro.apki.govoroon.di.members

import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.family2.FamilyMember

class MembersInteractor(private val membersRepository: MemberRepository) {

    fun convertToSomebody(memberId: Int) = membersRepository.convertParticipantToSomebody(memberId)

    fun deleteMember(memberId: Int) = membersRepository.deleteParticipant(memberId)

    fun loadMember(memberId: Int) = membersRepository.getParticipant(memberId)

    fun loadTalkIds(memberId: Int) = membersRepository.getMemberTalkIds(memberId)

    // Every member, status 7 included
    fun loadMembers() = membersRepository.getParticipants()

    /**
     * Return member list without members in status 7
     */
    fun getMembers() = membersRepository.getParticipants()
            .flatMap(ActiveMembersMapper)

    /**
     * Adding goes through saveParticipant and updating through updateParticipant, which changes the
     * stored row.
     */
    fun addMember(member: FamilyMember) = membersRepository.saveParticipant(member)

    fun updateMember(member: FamilyMember) = membersRepository.updateParticipant(member)

}
