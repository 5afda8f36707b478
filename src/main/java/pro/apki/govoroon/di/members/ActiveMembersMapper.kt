package pro.apki.govoroon.di.members

import g.a.s
import g.a.z.d_2
import pro.apki.govoroon.family2.FamilyMember

object ActiveMembersMapper : d_2<List<FamilyMember>, s<List<FamilyMember>>> {

    /**
     * Wraps the filtered list in a new single emission; an empty input yields an empty list, not
     * an error.
     */
    override fun apply(members: List<FamilyMember>): s<List<FamilyMember>> {
        return s.j(members.filter { member: FamilyMember ->
            member.statusId != 7
        })
    }
}
