/*
 * Fetches the bubble style config once when built and, before the first successful migration,
 * reassigns styles to every stored talk. The init chain spreads the fetched styles over the talks,
 * saves them only while the prefs flag is unset, then sets the flag on completion. Work runs on
 * the io scheduler, results arrive on the main thread, and onStop disposes the subscription.
 */
package pro.apki.govoroon.styles

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.prefs.PrefsStore
import pro.apki.govoroon.styles.interactor.StylesInteractor
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Talk
import timber.log.Timber
import java.util.UUID

class StylesProvider(
    stylesInteractor: StylesInteractor,
    private val talksInteractor: TalkInteractor,
    private val preferenceContract: PrefsStore
) : LifecycleObserver {

    /**
     * Holds the init subscription so onStop can cancel it; anything added after dispose is
     * disposed at once.
     */
    private val disposables = CompositeDisposable()

    init {
        // The flag is written in onComplete, so it is set even on runs that skipped saving; any
        // error in fetch, mapping or save leaves it unset.
        disposables.add(
            stylesInteractor.fetchAndStoreConfig()
                .flatMap { styles -> mapStylesToTalks(styles) }
                .flatMapCompletable { migrateStylesIfNeeded(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { Timber.e(it, "Error updating styles config") },
                    onComplete = {
                        preferenceContract.putBoolean("KEY_MIGRATION_DONE", true)
                        Timber.d("Styles config is updated")
                    }
                )
        )
    }

    /**
     * Gives each talk a style by position, e.g. with 3 styles, indices 0,1,2 get styles 0,1,2 and
     * index 4 gets 4 % 3 = 1; each copy also gets a fresh random talkId.
     */
    private fun mapStylesToTalks(styles: List<BubbleStyle>): Single<List<Talk>> = talksInteractor.getTalks()
        .map { talks ->
            talks.mapIndexed { index, talk ->
                // Styles are reused cyclically when there are more talks than styles
                val newIndex = if (index < styles.size) index else index % styles.size
                // If styles is empty, the modulo above throws and the chain ends in onError, so the
                // migration flag is not set.
                val style = styles[newIndex]

                talk.copy(talkId = UUID.randomUUID().toString(), styleId = style.bubbleId)
            }
        }

    /**
     * The flag is read when the chain reaches this step, so talks are mapped on every run but
     * saved only while it is unset.
     */
    private fun migrateStylesIfNeeded(talks: List<Talk>): Completable {
        val migrationDone = preferenceContract.getBoolean("KEY_MIGRATION_DONE", false)
        return if (!migrationDone) {
            Timber.d("Styles migration successfully done")
            talksInteractor.saveTalks(talks)
        } else {
            Completable.complete()
        }
    }

    /**
     * Disposing here cancels a fetch or save still in flight.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Timber.d("Disposing style provider")
        disposables.dispose()
    }
}
