/*
 * Starts RootActivity with talks and an extra style row already stored, then checks what the
 * styles config fetch at start leaves behind: the stored styles, the migration flag in PrefsStore
 * and each talk's style. Progress is read from log messages, which a Timber tree collects and the
 * tests count by prefix. Koin objects are looked up on each use, so they come from whatever
 * context is current at that moment, including the Retrofit override in the second test.
 */
package pro.apki.govoroon.styles

import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pro.apki.govoroon.Host
import pro.apki.govoroon.RootActivity
import pro.apki.govoroon.prefs.PrefsStore
import pro.apki.govoroon.styles.local.BubbleStyleDao
import pro.apki.govoroon.styles.local.BubbleStyleEntity
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talks.ui.main.TalksFragment
import retrofit2.Retrofit
import timber.log.Timber

/** The styles config fetched when RootActivity starts replaces the stored styles; the talks get them in turn once. */
@RunWith(RobolectricTestRunner::class)
class StylesProviderTest {
    private val logs = mutableListOf<String>()
    /**
     * Logs may come from Rx io threads as well as from the test thread, so the list is only
     * touched under its own lock.
     */
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { synchronized(logs) { logs += message } }
    }

    /**
     * The tree is planted per test in storeTalksAndStart, so it is uprooted here to stop it
     * collecting after the test ends.
     */
    @After fun tearDown() { Timber.uproot(tree); stopKoin() }

    private val talks get() = GlobalContext.get().get<TalkInteractor>()
    private val dao get() = GlobalContext.get().get<BubbleStyleDao>()

    private fun storedTalks() = talks.getTalks().subscribeOn(Schedulers.io()).blockingGet()
    private fun migrated() = GlobalContext.get().get<PrefsStore>().getBoolean("KEY_MIGRATION_DONE", false)
    private fun logged(prefix: String) = synchronized(logs) { logs.count { it.startsWith(prefix) } }

    private fun storeTalksAndStart(): RootActivity {
        Timber.plant(tree)
        listOf(1000L, 2000L).forEach { time ->
            talks.saveTalk(Talk.create("forest_dark").copy(id = 0, talkId = UUID.randomUUID().toString(), title = "talk $time", date = Date(time)))
                .subscribeOn(Schedulers.io()).blockingAwait()
        }
        // A style id the config does not contain: it must be gone after a successful fetch and
        // kept after a failed one.
        io.reactivex.Completable.fromAction { dao.insertAll(listOf(BubbleStyleEntity("old", "000000", false, "111111", "222222"))) }
            .subscribeOn(Schedulers.io()).blockingAwait()
        return Robolectric.buildActivity(RootActivity::class.java).setup().get()
    }

    @Test fun configReplacesStylesAndMigrationGivesEachTalkAStyleOnce() {
        Host.startConfigServer()
        storeTalksAndStart()
        assertTrue(Host.waitFor { logged("Styles config is updated") == 1 })
        val styles = dao.getAll().subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(listOf("pink_light", "mint_light", "sun_light", "night_dark", "forest_dark"), styles.map { it.bubbleId })
        assertEquals(BubbleStyleEntity("night_dark", "2b2d5c", true, "9fa8ff", "ff8a7a"), styles[3])
        val after = storedTalks()
        // The two talks, both stored as forest_dark, now carry the first two styles of the config.
        assertEquals(listOf("pink_light", "mint_light"), after.map { it.styleId })
        assertTrue(migrated())

        // A second start fetches again, so the log count reaches 2, but with the migration flag
        // already set it leaves every talk's style as it was.
        Robolectric.buildActivity(RootActivity::class.java).setup()
        assertTrue(Host.waitFor { logged("Styles config is updated") == 2 })
        assertEquals(after.map { it.talkId to it.styleId }, storedTalks().map { it.talkId to it.styleId })
    }

    @Test fun unreachableConfigServerStillStartsLogsAndLeavesMigrationForNextStart() {
        val retrofit = GlobalContext.get().get<Retrofit>()
        // Points Retrofit at port 9 on the loopback address, where nothing normally listens, so
        // the config request fails without reaching any network.
        loadKoinModules(module(override = true) { single { retrofit.newBuilder().baseUrl("http://127.0.0.1:9/").build() } })
        val activity = storeTalksAndStart()
        val before = storedTalks()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } })
        assertTrue(Host.waitFor { logged("Error updating styles config") == 1 && logged("Error loading update config") == 1 })
        assertFalse(migrated())
        assertEquals(listOf("old"), dao.getAll().subscribeOn(Schedulers.io()).blockingGet().map { it.bubbleId })
        assertEquals(before.map { it.talkId to it.styleId }, storedTalks().map { it.talkId to it.styleId })
    }
}
