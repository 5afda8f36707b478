/*
 * Lists the UI operations MemberPresenterImpl drives on the member editor: showing fields, opening
 * pickers and the photo menu, closing after a save and reporting validity. updateValidity serves a
 * new member and updateHasChanges an existing one, and showBirthDate takes nulls to show no date.
 */
package pro.apki.govoroon.family.editmember

import androidx.annotation.StringRes
import pro.apki.govoroon.mvp.BaseView
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Generation

internal interface MemberView : BaseView {

    fun showName(name: String)
    fun showPhoto(uri: String)
    fun showPhotoOptions()
    fun showRelationPicker(relation: Int)
    fun closeEditor()
    fun showRelation(@StringRes res: Int, generation: Generation)
    fun updateHasChanges(changes: Boolean, isValid: Boolean)
    fun updateValidity(name: Boolean, relation: Boolean, birthDate: Boolean)
    fun showSavedMember(model: FamilyMember)
    fun showParticipant(participant: FamilyMember)
    fun showNameHints(hint: String, title: String, name: String)
    fun showBirthDate(day: Int?, month: Int?, year: Int?)
    fun clearBirthDate()
    fun showBirthDatePicker()
    fun showBirthDateText(text: String)
}
