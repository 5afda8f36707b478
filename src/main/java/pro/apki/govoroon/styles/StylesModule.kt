/*
 * Declares the Koin bindings for the styles feature: StylesInteractor is one shared instance,
 * while StylesProvider, BubbleDatabaseStore and the repository are created anew on every lookup,
 * the last two exposed under their interface types.
 */
package pro.apki.govoroon.styles

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import pro.apki.govoroon.styles.data.BubbleDatabaseStore
import pro.apki.govoroon.styles.data.BubbleStore
import pro.apki.govoroon.styles.data.CachingStyleRepository
import pro.apki.govoroon.styles.data.StyleRepository
import pro.apki.govoroon.styles.interactor.StylesInteractor
import pro.apki.govoroon.styles.remote.StylesApi
import retrofit2.Retrofit

object StylesModule {
    fun createModule(): Module = module {
        single { StylesInteractor(get(), get(), get()) }
        factory { StylesProvider(get(), get(), get()) }

        factory { BubbleDatabaseStore(get()) } bind BubbleStore::class

        factory {
            // Because this block is a factory, Retrofit builds a new StylesApi implementation on
            // every resolution.
            val api = get<Retrofit>().create(StylesApi::class.java)
            CachingStyleRepository(api, get())
        } bind StyleRepository::class
    }
}
