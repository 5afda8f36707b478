/*
 * Declares the actions an editor screen sends to its presenter: editing the talk's fields and
 * style, adding, replacing, reordering and removing quotes, and checking for unsaved changes
 * before saving. getTalk returns the talk as currently edited.
 */
package pro.apki.govoroon.talks.edit

import pro.apki.govoroon.mvp.Presenter
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.Talk

interface TalkEditorPresenter : Presenter<TalkEditorView> {
  fun setTitle(title: String)

  fun setAge(age: String)

  fun setEmoji(emoji: String)

  fun setPhotoUri(photoUri: String?)

  fun setDate(date: String)

  fun changeStyle(new: BubbleStyle)

  fun loadStyles()

  fun addMember(member: FamilyMember)

  fun addEmptyQuote()

  fun replaceQuote(quote: Quote)

  fun updateQuote(quote: Quote)

  fun removeQuote(position: Int)

  fun focusEmptyQuote()

  fun checkUnsavedChanges()

  fun save()

  fun getTalk(): Talk

  fun swapQuotes(from: Quote, to: Quote)
}
