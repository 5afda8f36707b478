package pro.apki.govoroon

import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.talks.ui.main.TalksFragment

/** Job 1: from RootActivity through the splash to the talks list, with the "somebody" members seeded once. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After fun tearDown() { stopKoin() }

    private fun somebodies() = GlobalContext.get().get<MemberRepository>().getParticipants().subscribeOn(Schedulers.io()).blockingGet()
        .filter { it.statusId == 7 }

    @Test fun launchShowsTalksAfterSplashAndSeedsSomebodyOnce() {
        Host.startConfigServer()
        val controller = Robolectric.buildActivity(RootActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } })
        assertEquals(listOf(1, 2, 3, 4, 5, 6), somebodies().map { it.id }.sorted())

        val again = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertTrue(Host.waitFor { again.supportFragmentManager.fragments.any { it is TalksFragment } })
        assertEquals(6, somebodies().size)

        again.onBackPressed()
        assertTrue(again.isFinishing)
    }
}
