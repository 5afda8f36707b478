/*
 * Sets up process-wide services once when the app process starts: Joda-Time's time-zone data, the
 * Koin dependency graph built from five modules, Crashlytics collection and Timber logging.
 */
package pro.apki.govoroon

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.danlew.android.joda.JodaTimeAndroid
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber.DebugTree
import timber.log.Timber

class GovoroonApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // Joda time
        JodaTimeAndroid.init(this)

        // Koin has to be running before any Koin-injected component resolves its dependencies,
        // such as RootActivity's get() calls for StylesProvider and UpdatePresenter, which is why
        // it starts inside Application.onCreate.
        initKoin()

        enableCrashlytics()
        plantLogger()
        convertSharedPreferences()
    }

    private fun enableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    private fun initKoin() {
        startKoin {
            androidContext(this@GovoroonApp)
            modules(
                listOf(
                    pro.apki.govoroon.c.di.AppModule.module(),
                    pro.apki.govoroon.styles.StylesModule.createModule(),
                    pro.apki.govoroon.di.AppModule.createModule(),
                    pro.apki.govoroon.di3.AppModule.create(),
                    pro.apki.govoroon.di2.DiModule.module()
                )
            )
        }
    }

    private fun plantLogger() {
        Timber.plant(DebugTree())
    }

    private fun convertSharedPreferences() {
    }

}
