/*
 * Koin module that wires the member repository, interactor and family presenter; each get()
 * resolves a constructor argument by type from the graph.
 */
package pro.apki.govoroon.di

import org.koin.dsl.bind
import org.koin.dsl.module
import pro.apki.govoroon.family.FamilyPresenter
import pro.apki.govoroon.family.FamilyPresenter2
import pro.apki.govoroon.di.members.MembersInteractor
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.member.repository.MemberRepositoryImpl

object AppModule {

    fun createModule() = module {

        // single keeps one shared repository, which is also served for requests of
        // MemberRepository.
        single {
            MemberRepositoryImpl(get(), get(), get())
        } bind MemberRepository::class

        // factory builds a new interactor on each request.
        factory {
            MembersInteractor(get())
        }

        factory {
            FamilyPresenter2(get())
        } bind FamilyPresenter::class
    }
}
