/*
 * Orders family members by ascending statusId, which is the order TalkImageViewHolder uses for its
 * avatar strip.
 */
package pro.apki.govoroon.talks.ui.main.adapter

import pro.apki.govoroon.family2.FamilyMember

internal class ImageTalkOrderComparator : Comparator<FamilyMember> {

    override fun compare(o1: FamilyMember, o2: FamilyMember): Int {
        return compareValues(o1.statusId, o2.statusId)
    }
}
