/*
 * Starts RootActivity under Robolectric and checks the talks list as the user sees it: its rows
 * and their texts, opening a talk, the hint, and the first-start onboarding. Talks and members are
 * written first with blocking calls to the Koin-provided interactor and repository, so they are
 * stored before the activity loads them. startList waits until TalksFragment exists. rows waits
 * until the adapter reaches the expected count, then measures and lays out the RecyclerView by
 * hand so that its rows exist as child views that can be read.
 */
package pro.apki.govoroon.talks.ui.main

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pro.apki.govoroon.Host
import pro.apki.govoroon.R
import pro.apki.govoroon.RootActivity
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.onboarding.OnboardingFragment
import pro.apki.govoroon.prefs.PrefsStore
import pro.apki.govoroon.prefs.SharedPrefsStore
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.Child
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.view.TalkViewFragment
import pro.apki.govoroon.talks.ui.main.adapter.TalkImageViewHolder
import pro.apki.govoroon.talks.ui.main.adapter.TalkViewHolder
import pro.apki.govoroon.talks.ui.main.hint.HintFragment

/** The talks list shown after the splash, as the user sees and uses it. */
@RunWith(RobolectricTestRunner::class)
class TalksListTest {
    @After fun tearDown() { stopKoin() }

    /**
     * Builds a talk from a style name, with a new random id, the day parsed as yyyy-MM-dd and the
     * given quotes. It saves the talk before returning it, and a test later expects the returned
     * talk's id in the opened screen's arguments.
     */
    private fun save(title: String, day: String, photoUri: String?, vararg quotes: Quote): Talk =
        Talk.create("mint_light").copy(talkId = UUID.randomUUID().toString(), title = title,
            date = SimpleDateFormat("yyyy-MM-dd").parse(day)!!, photoUri = photoUri, quotes = quotes.toMutableList())
            .also { GlobalContext.get().get<TalkInteractor>().saveTalk(it).subscribeOn(Schedulers.io()).blockingAwait() }

    private fun startList(): Pair<RootActivity, TalksFragment> {
        // RootActivity asks for the config as it starts, so the server has to be running before
        // the activity is built.
        Host.startConfigServer()
        // The host creates the manifest's providers before the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // The list comes up only after the start screens, so the test waits for it; the first
        // TalksFragment found is returned together with the activity.
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } })
        return activity to activity.supportFragmentManager.fragments.first { it is TalksFragment } as TalksFragment
    }

    /**
     * The lambda looks the list up again on every use because the fragment's view may not exist
     * yet. Once the adapter holds count items, the list is measured and laid out at exactly 4000
     * by 4000 pixels so its rows become child views whose holders can be read.
     */
    private fun rows(list: TalksFragment, count: Int): List<RecyclerView.ViewHolder> {
        val rv = { list.view?.findViewById<RecyclerView>(R.id.talksRecyclerView) }
        assertTrue(Host.waitFor { rv()?.adapter?.itemCount == count })
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        rv()!!.apply { measure(spec, spec); layout(0, 0, 4000, 4000) }
        return (0 until rv()!!.childCount).map { rv()!!.getChildViewHolder(rv()!!.getChildAt(it)) }
    }

    @Test fun storedTalksAreListedWithPreviewsAndOpenTheirView() {
        // A returning user: the one-time style migration (which gives talks new ids) is done.
        GlobalContext.get().get<PrefsStore>().putBoolean("KEY_MIGRATION_DONE", true)
        // Masha is saved first, so the stored member, with the id it was given, is the author of
        // the quotes below.
        val masha = GlobalContext.get().get<MemberRepository>().saveParticipant(FamilyMember(name = "Masha",
            avatar = "R.drawable.ic_fox", statusId = 1, dateOfBirth = null)).subscribeOn(Schedulers.io()).blockingGet()
        // A 4 by 4 PNG in the app's files directory gives the second talk a real image file behind
        // its photo URI.
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        save("at the zoo", "2020-01-05", null, Child(talkId = 0, text = "A big cat!", author = masha),
            QuoteWithoutAuthor(talkId = 0, text = "We laughed"))
        val withPhoto = save("bedtime", "2020-02-01", Uri.fromFile(photo).toString(), Child(talkId = 0, text = "One more", author = masha))

        val (activity, list) = startList()
        // The talk without a photo gets a TalkViewHolder and the one with a photo gets a
        // TalkImageViewHolder.
        val rows = rows(list, 2)
        assertEquals(listOf(TalkViewHolder::class, TalkImageViewHolder::class), rows.map { it::class })
        // Each row shows its title with the first letter upper-cased, a preview with every quote
        // on its own line including a trailing newline, and the date written as year, month name
        // and day.
        assertEquals(listOf("At the zoo", "A big cat!\nWe laughed\n", "2020 January 5"), Host.texts(rows[0].itemView))
        assertEquals(listOf("Bedtime", "One more\n", "2020 February 1"), Host.texts(rows[1].itemView))
        // With only two talks stored, the hint is not shown yet.
        assertFalse(list.childFragmentManager.fragments.any { it is HintFragment })

        // Clicking the photo row must open TalkViewFragment with that talk's id in the
        // EXTRA_TALK_ID argument.
        rows[1].itemView.performClick()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalkViewFragment } })
        val view = activity.supportFragmentManager.fragments.first { it is TalkViewFragment }
        assertEquals(withPhoto.talkId, view.requireArguments().getString("EXTRA_TALK_ID"))

        // Coming back shows the list as stored now; with five talks the hint shows.
        for (day in 2..4) save("talk $day", "2020-03-0$day", null, QuoteWithoutAuthor(talkId = 0, text = "story"))
        // The three extra talks were saved while the talk view was on top, so showing five rows
        // after going back proves the list reloads from storage.
        activity.onBackPressed()
        assertEquals(5, rows(list, 5).size)
        assertTrue(Host.waitFor { list.childFragmentManager.fragments.any { it is HintFragment } })
    }

    /**
     * A first start with nothing stored shows onboarding over the empty-state group while the list
     * stays hidden. Cancelling the onboarding dialog must turn KEY_FIRST_LAUNCH off.
     */
    @Test fun onboardingOverEmptyListOnFirstStartOnly() {
        val (_, list) = startList()
        assertTrue(Host.waitFor { list.childFragmentManager.fragments.any { it is OnboardingFragment } })
        assertEquals(View.VISIBLE, list.requireView().findViewById<Group>(R.id.emptyViewGroup)!!.visibility)
        assertEquals(View.GONE, list.requireView().findViewById<View>(R.id.talksRecyclerView)!!.visibility)
        (list.childFragmentManager.fragments.first { it is OnboardingFragment } as OnboardingFragment).requireDialog().cancel()
        val prefs = GlobalContext.get().get<PrefsStore>()
        assertTrue(Host.waitFor { !prefs.getBoolean("KEY_FIRST_LAUNCH", true) })
        // A new start before the styles config was ever loaded keeps that answer.
        prefs.putBoolean("KEY_MIGRATION_DONE", false)
        // Reading through a SharedPrefsStore made here, rather than the Koin instance, checks that
        // the flag was written to the application's preferences.
        assertFalse(SharedPrefsStore(RuntimeEnvironment.getApplication()).getBoolean("KEY_FIRST_LAUNCH", true))

        // On the second start the empty state shows again. Waiting 500 on a condition that never
        // holds just lets time pass, so the missing onboarding is a real absence and not one that
        // simply hasn't appeared yet.
        val (_, again) = startList()
        assertTrue(Host.waitFor { again.view?.findViewById<Group>(R.id.emptyViewGroup)?.visibility == View.VISIBLE })
        Host.waitFor(500) { false }
        assertFalse(again.childFragmentManager.fragments.any { it is OnboardingFragment })
    }
}
