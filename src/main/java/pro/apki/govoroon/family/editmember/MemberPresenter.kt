/*
 * Declares the inputs the member editor view sends to its presenter: field edits, picker and
 * photo-menu requests, loading a member by id, saving, and refreshing the name hints and birth
 * date.
 */
package pro.apki.govoroon.family.editmember

import pro.apki.govoroon.mvp.Presenter

internal interface MemberPresenter : Presenter<MemberView> {
    fun onNameChanged(name: String)
    fun onPhotoChanged(uri: String)
    fun onPhotoOptionsRequested()
    fun loadParticipant(participantId: Int)
    fun onRelationPickerRequested()
    fun onRelationChanged(relation: Int)
    fun saveMember()
    fun onRelationSelected(relation: Int)
    fun updateNameHints()
    fun onBirthDateSet(year: Int, month: Int, day: Int)
    fun refreshBirthDate()
}
