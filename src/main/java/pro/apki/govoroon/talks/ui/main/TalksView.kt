package pro.apki.govoroon.talks.ui.main

import pro.apki.govoroon.mvp.BaseView
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.TalkWithStyle

/**
 * Screen that shows talks, opens a new talk in a style and shows welcome and hint.
 */
interface TalksView : BaseView {

    fun showTalks(talks: List<TalkWithStyle>)

    fun openNewTalk(style: BubbleStyle)

    fun showWelcome()

    fun showHint()
}
