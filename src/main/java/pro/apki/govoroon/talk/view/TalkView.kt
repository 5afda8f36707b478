/*
 * Callbacks the presenter delivers on the main thread after loading or deleting.
 */
package pro.apki.govoroon.talk.view

import pro.apki.govoroon.mvp.BaseView
import pro.apki.govoroon.talk.model.TalkWithStyle

interface TalkView : BaseView {
    fun showTalk(talk: TalkWithStyle)
    fun onTalkDeleted()
}
