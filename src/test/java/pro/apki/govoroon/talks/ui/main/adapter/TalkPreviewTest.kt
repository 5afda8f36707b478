/*
 * Saves talks through the interactor and reads them back with getStyledTalks, the same way the
 * list does. It then binds each talk into both row holder types and compares the preview text.
 * Members are saved first so that quotes carry stored authors. stored() picks its own talk out of
 * all stored ones by a random id.
 */
package pro.apki.govoroon.talks.ui.main.adapter

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.Child
import pro.apki.govoroon.talk.model.Other
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.TalkWithStyle

/**
 * The list rows' preview of a stored talk: the first three quotes, with author names when more than
 * two people (the distinct authors of the stored quotes) take part.
 */
@RunWith(RobolectricTestRunner::class)
class TalkPreviewTest {
    @After fun tearDown() { stopKoin() }

    private val talks get() = GlobalContext.get().get<TalkInteractor>()

    /**
     * Blocks on an io thread and returns the saved member with the id it was given.
     */
    private fun member(name: String, statusId: Int) = GlobalContext.get().get<MemberRepository>()
        .saveParticipant(FamilyMember(name = name, avatar = "R.drawable.ic_fox", statusId = statusId, dateOfBirth = null))
        .subscribeOn(Schedulers.io()).blockingGet()

    /** Saves a talk with these quotes and reads it back as the list loads it. */
    private fun stored(vararg quotes: Quote): TalkWithStyle {
        val talk = Talk.create("pink_light").copy(talkId = java.util.UUID.randomUUID().toString(), title = "talk", quotes = quotes.toMutableList())
        talks.saveTalk(talk).subscribeOn(Schedulers.io()).blockingAwait()
        // single throws unless exactly one stored talk has this id, so the save must have written
        // the talk once.
        return talks.getStyledTalks().subscribeOn(Schedulers.io()).blockingGet().single { it.talk.talkId == talk.talkId }
    }

    @Test fun authorNamesWhenMoreThanTwoPeopleAndAtMostThreeQuotes() {
        val masha = member("Masha", 1)
        val petya = member("Petya", 2)
        val mom = member("Mom", 3)
        // Masha, Mom and Petya make three distinct authors, so names are shown. Petya's quote is
        // the fourth, so it falls outside the three-quote preview. The authorless quote shows its
        // text with no name.
        val three = stored(Child(talkId = 0, text = "moon", author = masha), Other(talkId = 0, text = "why", author = mom),
            QuoteWithoutAuthor(talkId = 0, text = "we laughed"), Child(talkId = 0, text = "me too", author = petya))
        // Only Masha and Mom take part, which is two people, so no names appear.
        val two = stored(Child(talkId = 0, text = "moon", author = masha), Other(talkId = 0, text = "why", author = mom),
            Child(talkId = 0, text = "again", author = masha))

        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        // Each entry binds a talk into one holder type and returns its item view, so the loop runs
        // the same expectations against both types. The click callbacks do nothing.
        val rows = listOf(TalkViewHolder(parent) {}.let { h -> { t: TalkWithStyle -> h.bind(t); h.itemView } },
            TalkImageViewHolder(parent) {}.let { h -> { t: TalkWithStyle -> h.bind(t); h.itemView } })
        for (bind in rows) {
            val preview = { t: TalkWithStyle -> bind(t).findViewById<TextView>(R.id.previewTextView)!!.text.toString() }
            // With names, each line reads Name: "text". Every line ends in a newline, the last one
            // too.
            assertEquals("Masha: \"moon\"\nMom: \"why\"\nwe laughed\n", preview(three))
            assertEquals("moon\nwhy\nagain\n", preview(two))
        }
    }
}
