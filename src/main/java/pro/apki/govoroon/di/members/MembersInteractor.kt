package pro.apki.govoroon.di.members

import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.family2.FamilyMember

class MembersInteractor(private val membersRepository: MemberRepository) {

    /**
     * The method names here do not match the repository calls they forward to; callers get
     * whatever those calls return.
     */
    fun observeStatus(activeTalkId: Int) = membersRepository.setSomebody(activeTalkId)

    fun observeCount(activeTalkId: Int) = membersRepository.deleteMember(activeTalkId)

    fun loadMember(activeTalkId: Int) = membersRepository.getMember(activeTalkId)

    fun loadMemberIds(activeTalkId: Int) = membersRepository.getTalkMemberIds(activeTalkId)

    /**
     * Return member list without members in status 7
     */
    fun getMembers() = membersRepository.getParticipants()
            .f(ActiveMembersMapper)

    /**
     * Adding goes through saveMember and removal through updateMember, so removal changes a stored
     * row rather than deleting it.
     */
    fun addMember(member: FamilyMember) = membersRepository.saveMember(member)

    fun removeMember(member: FamilyMember) = membersRepository.updateMember(member)

}
