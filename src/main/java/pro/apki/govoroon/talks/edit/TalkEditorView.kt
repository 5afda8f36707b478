/*
 * Lists the calls the editor presenter makes into its screen: focusing, scrolling to and removing
 * quotes, the member picker and member notices, showing styles, enabling the save button, and the
 * outcome of saving or closing.
 */
package pro.apki.govoroon.talks.edit

import pro.apki.govoroon.mvp.BaseView
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Quote

interface TalkEditorView : BaseView {
    fun showMemberPicker(member: FamilyMember?)
    fun focusQuote(quote: Quote)
    fun updateQuoteView(quote: Quote)
    fun onQuoteRemoved(position: Int)
    fun onMemberUnused(member: FamilyMember)
    fun setSaveEnabled(enabled: Boolean)
    fun scrollToQuote(quote: Quote)
    fun showStyles(styles: List<BubbleStyle>)
    fun showStyle(style: BubbleStyle)
    fun showMemberAdded(member: FamilyMember)
    fun showUnsavedChanges()
    fun closeEditor()
    fun onTalkSaved(talkId: String)
    fun showSaveError()
}
