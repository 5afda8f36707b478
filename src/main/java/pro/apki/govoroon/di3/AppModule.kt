/*
 * Registers the Koin bindings that connect the talk data layer to its presenters. The repository
 * and the interactor are singletons shared across the app, and each presenter request builds a
 * fresh instance. The repository combines three DAOs. The interactor adds member, preferences and
 * styles sources, and every presenter draws on that shared interactor. The DAOs, MemberRepository,
 * PrefsStore and StylesInteractor are not declared here, so resolving them fails unless another
 * loaded module provides them.
 */
package pro.apki.govoroon.di3

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import pro.apki.govoroon.prefs.PrefsStore
import pro.apki.govoroon.di.participant.ParticipantDao
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.styles.interactor.StylesInteractor
import pro.apki.govoroon.styles.local.BubbleStyleDao
import pro.apki.govoroon.talk.dao.TalkDao
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.TalkWithStyle
import pro.apki.govoroon.talks.repository.TalkRepository
import pro.apki.govoroon.talks.repository.TalkRepositoryImpl
import pro.apki.govoroon.talks.edit.TalkEditorPresenter
import pro.apki.govoroon.talks.edit.TalkEditorPresenterImpl
import pro.apki.govoroon.talk.view.TalkPresenter
import pro.apki.govoroon.talk.view.TalkPresenterImpl
import pro.apki.govoroon.talks.ui.main.TalksPresenter
import pro.apki.govoroon.talks.ui.main.TalksPresenterImpl

object AppModule {
    fun create(): Module = module {
        // Bound to TalkRepository, so get<TalkRepository>() in the interactor below resolves to
        // this single instance.
        single {
            TalkRepositoryImpl(
                get<TalkDao>(),
                get<ParticipantDao>(),
                get<BubbleStyleDao>()
            )
        } bind TalkRepository::class

        single<TalkInteractor> {
            TalkInteractor(
                get<TalkRepository>(),
                get<MemberRepository>(),
                get<PrefsStore>(),
                get<StylesInteractor>()
            )
        }

        factory {
            TalksPresenterImpl(
                get<TalkInteractor>(),
                get<StylesInteractor>()
            )
        } bind TalksPresenter::class

        factory {
            TalkPresenterImpl(get<TalkInteractor>())
        } bind TalkPresenter::class

        // The talk is a runtime parameter, so callers must supply it, for example through
        // parametersOf(talk).
        factory { (talk: TalkWithStyle) ->
            TalkEditorPresenterImpl(
                talk,
                get<TalkInteractor>(),
                get<StylesInteractor>()
            )
        } bind TalkEditorPresenter::class
    }
}
