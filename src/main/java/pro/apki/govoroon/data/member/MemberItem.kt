/*
 * List rows of three kinds: one wraps a FamilyMember, and two wrap a Generation as a group or a
 * header.
 */
package pro.apki.govoroon.data.member

import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Generation

sealed class MemberItem {
    class MemberRow(val member: FamilyMember) : MemberItem()
    class GroupItem(val group: Generation) : MemberItem()
    class GroupHeaderItem(val group: Generation) : MemberItem()
}
