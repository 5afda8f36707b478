/*
 * Holds the edit state of one family member (name, relation id, photo URI, birth date, id and a
 * changed flag) and pushes it to MemberView as the view reports edits. Loading and saving go
 * through MembersInteractor on the io scheduler, deliver results on the main thread and register
 * each subscription with addDisposable. Most edit handlers end in updateValidity, which works out
 * from the shared fields which of them are complete. An id of zero marks a new member in two
 * places: it routes a save to addMember, and it makes the validity report one flag per field.
 */
package pro.apki.govoroon.family.editmember

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.R
import pro.apki.govoroon.mvp.BasePresenter
import pro.apki.govoroon.strings.StringProvider
import pro.apki.govoroon.di.members.MembersInteractor
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Generation
import pro.apki.govoroon.family2.Relation
import pro.apki.govoroon.family2.RelationResolver
import pro.apki.govoroon.utils.DateFormatter
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

internal class MemberPresenterImpl(
	private val familyInteractor: MembersInteractor,
	private val stringResourceProvider: StringProvider
) : BasePresenter<MemberView>(), MemberPresenter {

	private var name: String = ""
	private var relation: Int = 0
	private var photoUri: String? = null
	/**
	 * Stays zero for a new member and becomes non-zero only after loadParticipant succeeds.
	 */
	private var participantId: Int = 0
	/**
	 * Every edit sets this to true, and a load resets it to false, so an existing member reports
	 * changes only for edits made after loading.
	 */
	private var changed: Boolean = false
	private var birthDate: Date? = null

	override fun onNameChanged(name: String) {
		view?.showName(name)
		changed = true
		this.name = name
		updateValidity()
	}

	override fun onPhotoChanged(uri: String) {
		changed = true
		photoUri = uri
		updateValidity()
	}

	override fun onPhotoOptionsRequested() {
		view?.showPhotoOptions()
	}

	override fun loadParticipant(participantId: Int) {
		// The id is stored only in the success callback. A failed load is only logged and leaves
		// participantId at zero, so a later save adds a new member.
		addDisposable(familyInteractor.loadMember(participantId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ member ->
					this.participantId = participantId
					changed = false
					name = member.name
					birthDate = member.dateOfBirth
					relation = member.statusId
					photoUri = member.avatar
					view?.showParticipant(member)
					updateValidity()

				}, { throwable -> Timber.e(throwable, "Error getting participant") }
			))
	}

	override fun onRelationPickerRequested() {
		view?.showRelationPicker(relation)
	}

	override fun onRelationChanged(relation: Int) {
		changed = true
		this.relation = relation
		view?.showRelation(RelationResolver.relationStringResFor(relation), Generation.fromId(relation))
		// Only a default relation avatar is replaced, a user-chosen photo is kept
		if (photoUri == null || photoUri!!.contains("R.drawable")) {
			view?.showPhoto(RelationResolver.avatarNameFor(relation))
			photoUri = RelationResolver.avatarNameFor(relation)
		}

		// Child relations open the date picker. Any other relation discards a stored birth date,
		// so that date is not saved with it.
		if (relation.isChildRelation()) {
			view?.showBirthDatePicker()
		} else {
			birthDate = null
			view?.clearBirthDate()
		}
		updateValidity()
	}

	override fun saveMember() {
		// photoUri!! throws when neither a photo nor a relation avatar has been set. Both relation
		// handlers set an avatar while photoUri is null.
		val model = FamilyMember(
			participantId,
			name,
			photoUri!!,
			relation,
			birthDate
		)
		// A zero id sends the model to addMember; any other id sends it to updateMember.
		val request = if (participantId == 0)
			familyInteractor.addMember(model)
		else
			familyInteractor.updateMember(model)

		// onSuccess receives the model the interactor emits, which shadows the local model, and
		// shows it after closing the editor.
		addDisposable(request
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(
				onError = { throwable -> Timber.e(throwable, "Error saving member") },
				onSuccess = { model ->
					view?.closeEditor()
					view?.showSavedMember(model)
				}))
	}

	/**
	 * Unlike onRelationChanged, this handler replaces even a user-chosen photo with the relation
	 * avatar, leaves the birth date as it is and does not call updateValidity.
	 */
	override fun onRelationSelected(relation: Int) {
		changed = true
		this.relation = relation
		val avatar = RelationResolver.avatarNameFor(relation)
		photoUri = avatar
		view?.showPhoto(avatar)
		view?.showRelation(RelationResolver.relationStringResFor(relation), Generation.fromId(relation))
	}

	override fun updateNameHints() {
		// A relation id with no case here, zero included, falls back to the Somebody strings, and
		// the title below uses the same fallback.
		val hint: Int = when (relation) {
			Relation.Father.id -> R.string.enter_name_father
			Relation.Daughter.id -> R.string.enter_name_daughter
			Relation.Grandfather.id -> R.string.enter_name_grandfather
			Relation.Grandmother.id -> R.string.enter_name_grandmother
			Relation.Mother.id -> R.string.enter_name_mother
			Relation.Somebody.id -> R.string.enter_name_somebody
			Relation.Son.id -> R.string.enter_name_son
			else -> R.string.enter_name_somebody
		}

		val title: Int = when (relation) {
			Relation.Father.id -> R.string.name_father
			Relation.Daughter.id -> R.string.name_daughter
			Relation.Grandfather.id -> R.string.name_grandfather
			Relation.Grandmother.id -> R.string.name_grandmother
			Relation.Mother.id -> R.string.name_mother
			Relation.Somebody.id -> R.string.name_somebody
			Relation.Son.id -> R.string.name_son
			else -> R.string.name_somebody
		}

		view?.showNameHints(stringResourceProvider.getString(hint), stringResourceProvider.getString(title), name)
	}

	override fun onBirthDateSet(year: Int, month: Int, day: Int) {
		changed = true
		// The date is rebuilt as text from the year, the localized month name and the day. For
		// example, 2015, month 3 and day 7 give "2015 <name for month 3> 7", which DateFormatter
		// parses and the view shows as is.
		val stringDate = "$year ${stringResourceProvider.getString(RelationResolver.monthNameResFor(month))} $day"
		birthDate = DateFormatter.parse(stringDate)
		view?.showBirthDateText(stringDate)
		updateValidity()
	}

	override fun refreshBirthDate() {
		if (birthDate != null) {
			val calendar = GregorianCalendar.getInstance()
			calendar.time = birthDate!!
			// Calendar.MONTH is zero-based, so January reaches the view as 0. The values go in the
			// order day, month, year.
			view?.showBirthDate(
				calendar.get(Calendar.DATE),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.YEAR)
			)
		} else {
			view?.showBirthDate(null, null, null)
		}
		updateValidity()
	}

	private fun updateValidity() {

		var birthdayIsSet = true
		if (relation.isChildRelation()) {
			if (birthDate == null) {
				birthdayIsSet = false
			}
		}

		// A new member gets one flag per field. An existing member gets the changed flag plus one
		// combined result; for example, relation 1 with no birth date makes isValid false.
		if (participantId == 0) {
			view?.updateValidity(name.isNotEmpty(), relation != 0, birthdayIsSet)
		} else {
			val isValid = name.isNotEmpty() && relation != 0 && birthdayIsSet
			view?.updateHasChanges(changed, isValid)
		}
	}

	// Relations 1..2 are the ones that require a birth date
	private fun Int.isChildRelation(): Boolean = this in 1..2
}
