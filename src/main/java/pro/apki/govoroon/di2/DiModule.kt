/*
 * Koin module binding two presenter interfaces that share a name, told apart by import aliases.
 * Their interactor and string provider come from other container definitions.
 */
package pro.apki.govoroon.di2

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import pro.apki.govoroon.family.editmember.MemberPresenter as EditMemberPresenter
import pro.apki.govoroon.family.editmember.MemberPresenterImpl as EditMemberPresenterImpl
import pro.apki.govoroon.ui.screens.member.MemberPresenter
import pro.apki.govoroon.ui.screens.member.MemberPresenterImpl

object DiModule {
	fun module(): Module = module {
		// factory gives each injection a new presenter instance.
		factory {
			MemberPresenterImpl(familyInteractor = get())
		} bind MemberPresenter::class
		factory {
			EditMemberPresenterImpl(familyInteractor = get(), stringResourceProvider = get())
		} bind EditMemberPresenter::class
	}
}
