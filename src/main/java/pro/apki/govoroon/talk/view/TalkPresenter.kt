/*
 * Declares what the talk screen asks of its presenter: load, change member, delete.
 */
package pro.apki.govoroon.talk.view

import pro.apki.govoroon.mvp.Presenter
import pro.apki.govoroon.family2.FamilyMember

interface TalkPresenter : Presenter<TalkView> {
    fun loadTalk(talkId: String)
    fun updateAge(talkId: String, member: FamilyMember?)
    fun deleteTalk(id: Int)
}
