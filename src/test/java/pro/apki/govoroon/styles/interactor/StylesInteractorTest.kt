package pro.apki.govoroon.styles.interactor

import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import pro.apki.govoroon.Host
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.Talk

/**
 * The style a new talk gets: the stored style after the newest talk's (by date), wrapping to the
 * first; the first stored style when there is no talk. Styles are stored from the config as the app
 * fetches it.
 */
@RunWith(RobolectricTestRunner::class)
class StylesInteractorTest {
    @After fun tearDown() { stopKoin() }

    private val styles get() = GlobalContext.get().get<StylesInteractor>()

    private fun next() = styles.getNextStyle().subscribeOn(Schedulers.io()).blockingGet().bubbleId

    private fun save(styleId: String, time: Long) = GlobalContext.get().get<TalkInteractor>()
        .saveTalk(Talk.create(styleId).copy(talkId = UUID.randomUUID().toString(), title = "talk", date = Date(time)))
        .subscribeOn(Schedulers.io()).blockingAwait()

    @Test fun nextStyleFollowsNewestTalkAndWrapsToFirst() {
        Host.startConfigServer()
        // The returned styles come in the order they are stored.
        val ids = styles.fetchAndStoreConfig().subscribeOn(Schedulers.io()).blockingGet().map { it.bubbleId }
        assertEquals(ids, styles.getAllStyles().subscribeOn(Schedulers.io()).blockingGet().map { it.bubbleId })
        // With no talk yet, the first style is given.
        assertEquals(ids[0], next())

        save(ids[1], 2000)
        // Saved last but older, so ids[1] at 2000 stays the newest and ids[2] comes next.
        save(ids[3], 1000)
        assertEquals(ids[2], next())

        // The newest talk now has the last style, so the next one wraps to ids[0].
        save(ids.last(), 3000)
        assertEquals(ids[0], next())
    }
}
