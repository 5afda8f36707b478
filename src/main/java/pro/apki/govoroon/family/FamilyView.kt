/*
 * Callbacks the presenter uses to show members, open the editor and report deletions.
 */
package pro.apki.govoroon.family

import pro.apki.govoroon.mvp.BaseView
import pro.apki.govoroon.family2.FamilyMember

interface FamilyView : BaseView {
    fun showMembers(members: List<FamilyMember>)
    fun showMemberEditor(statusId: Int)
    fun showMemberDeleted(avatar: String)
}
