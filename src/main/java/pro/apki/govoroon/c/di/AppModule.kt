/*
 * Registers app-wide dependencies in a Koin module: a Room database and its DAOs, an HTTP stack
 * built from OkHttp, Gson and Retrofit, and app services bound to their interfaces. Each single is
 * built once, on first request, and then shared. Each factory builds a new object on every
 * request. Because get() resolves a dependency only when the object is built, Context,
 * StyleRepository and MemberRepository must be resolvable from the container by then.
 */
package pro.apki.govoroon.c.di

import android.content.Context
import androidx.room.Room
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import pro.apki.govoroon.R
import pro.apki.govoroon.common.db.GovoroonDatabase
import pro.apki.govoroon.common.db.Migration1To2
import pro.apki.govoroon.common.db.Migration2To3
import pro.apki.govoroon.misc.Feature
import pro.apki.govoroon.misc.NoOpFeature
import pro.apki.govoroon.prefs.PrefsStore
import pro.apki.govoroon.prefs.SharedPrefsStore
import pro.apki.govoroon.strings.ContextStringProvider
import pro.apki.govoroon.strings.StringProvider
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.domain.usecase.ResetParticipantsUseCase
import pro.apki.govoroon.splash.SplashPresenter
import pro.apki.govoroon.splash.SplashPresenterImpl
import pro.apki.govoroon.styles.data.StyleRepository
import pro.apki.govoroon.update.UpdatePresenter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object AppModule {
    fun module(): Module = module {
        single {
            // The two migrations are chained, so Room can upgrade a file at schema version 1 or 2
            // step by step when it opens it.
            Room.databaseBuilder(
                get<Context>(),
                GovoroonDatabase::class.java,
                "GovoroonRoom"
            )
                .addMigrations(Migration1To2(), Migration2To3())
                .build()
        }

        // Each DAO comes from the one shared database singleton.
        single { get<GovoroonDatabase>().styleDao() }
        single { get<GovoroonDatabase>().talkDao() }
        single { get<GovoroonDatabase>().participantDao() }

        single {
            // With level NONE the interceptor logs nothing.
            val level = HttpLoggingInterceptor.Level.NONE

            OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().setLevel(level))
                .build()
        }

        single { GsonBuilder().create() }
        single {
            Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(get<Gson>()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(get<OkHttpClient>())
                .baseUrl(get<Context>().getString(R.string.base_url))
                .build()
        }

        single {
            ContextStringProvider(get<Context>())
        } bind StringProvider::class

        single {
            NoOpFeature(get<Context>())
        } bind Feature::class

        single {
            SharedPrefsStore(get<Context>())
        } bind PrefsStore::class

        single {
            UpdatePresenter(
                get<Context>(),
                get<StyleRepository>()
            )
        }

        // Each resolution creates a new presenter, and because the use case is also a factory,
        // each presenter gets its own use case.
        factory {
            SplashPresenterImpl(get<ResetParticipantsUseCase>())
        } bind SplashPresenter::class

        factory {
            ResetParticipantsUseCase(
                get<MemberRepository>(),
                get<StringProvider>(),
                get<PrefsStore>()
            )
        }
    }
}
