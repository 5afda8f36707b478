/*
 * Drives the editor presenter through a view that records its calls, and checks both those calls
 * and the talk the presenter holds. Each presenter comes from the global Koin container with the
 * talk as its parameter and is attached to the one shared RecordingView, so events build up across
 * calls until a test clears them. A quote is added with addEmptyQuote and then filled by
 * updateQuote on the last quote the view was told to focus. Saves finish later, so saveAndWait
 * polls Host.waitFor for the view's saved event, and stored() reads the talks back with a blocking
 * get.
 */
package pro.apki.govoroon.talks.edit

import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import pro.apki.govoroon.Host
import pro.apki.govoroon.common.db.GovoroonDatabase
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.TalkWithStyle

/** The editor's rules, on the presenter as Koin builds it for TalkEditFragment. */
@RunWith(RobolectricTestRunner::class)
class TalkEditorPresenterImplTest {
    /**
     * Stops the Koin context after each test, because Koin refuses to start a second context while
     * one is still running.
     */
    @After fun tearDown() { stopKoin() }

    /**
     * Writes each callback a test cares about into events as a short string, in call order, so one
     * list assertion checks a whole sequence. lastQuote and saveEnabled keep only the latest
     * value.
     */
    private class RecordingView : TalkEditorView {
        val events = mutableListOf<String>()
        var lastQuote: Quote? = null
        var saveEnabled: Boolean? = null
        override fun showMemberPicker(member: FamilyMember?) { events += "picker" }
        /**
         * Tests learn about a newly added quote only here; addStory and the member test read it
         * back through lastQuote.
         */
        override fun focusQuote(quote: Quote) { lastQuote = quote; events += "added" }
        override fun updateQuoteView(quote: Quote) {}
        override fun showStyles(styles: List<BubbleStyle>) {}
        override fun showStyle(style: BubbleStyle) {}
        override fun onQuoteRemoved(position: Int) { events += "removed $position" }
        /**
         * Logs the member's id, so "unused 10" means Anna has no quote left.
         */
        override fun onMemberUnused(member: FamilyMember) { events += "unused ${member.id}" }
        override fun setSaveEnabled(enabled: Boolean) { saveEnabled = enabled }
        override fun scrollToQuote(quote: Quote) { events += "scroll" }
        override fun showMemberAdded(member: FamilyMember) { events += "member ${member.id}" }
        override fun showUnsavedChanges() { events += "ask" }
        override fun closeEditor() { events += "close" }
        override fun onTalkSaved(talkId: String) { events += "saved" }
        override fun showSaveError() { events += "error" }
    }

    private val view = RecordingView()
    /**
     * Ids 10 and 11 are the numbers that appear in the "member" and "unused" event strings.
     */
    private val anna = FamilyMember(10, "Anna", "ic_daughter", 1, null)
    private val bob = FamilyMember(11, "Bob", "ic_son", 2, null)

    /**
     * The default talk is a new one built from the default style. parametersOf hands that talk to
     * the Koin definition, and attach gives the presenter the view before any test call.
     */
    private fun presenter(talk: TalkWithStyle = TalkWithStyle.fromStyle(BubbleStyle.DEFAULT)) =
        GlobalContext.get().get<TalkEditorPresenter> { parametersOf(talk) }.also { it.attach(view) }

    /**
     * This only works because focusQuote set lastQuote during addEmptyQuote; the blank quote is
     * then replaced by one carrying the text.
     */
    private fun TalkEditorPresenter.addStory(text: String) { addEmptyQuote(); updateQuote(view.lastQuote!!.withText(text)) }

    private fun stored() = GlobalContext.get().get<TalkInteractor>().getTalks().subscribeOn(Schedulers.io()).blockingGet()

    /**
     * Clearing first means the wait sees only this save's "saved" event, not one left by an
     * earlier save on the same shared view.
     */
    private fun TalkEditorPresenter.saveAndWait() {
        view.events.clear()
        save()
        assertTrue(Host.waitFor { "saved" in view.events })
    }

    /**
     * "Hi!" has three characters and "Hi" has two. Saving is allowed only with a three-character
     * title and at least one quote, and is turned off again by a blank quote or by the shorter
     * title.
     */
    @Test fun saveNeedsTitleOfThreeCharactersAndQuotesNoneBlank() {
        val p = presenter()
        p.setTitle("Hi!")
        assertEquals("no quote yet", false, view.saveEnabled)
        p.addStory("Once")
        assertEquals(true, view.saveEnabled)
        p.updateQuote(view.lastQuote!!.withText(" "))
        assertEquals("blank quote", false, view.saveEnabled)
        p.updateQuote(view.lastQuote!!.withText("Once more"))
        p.setTitle("Hi")
        assertEquals(false, view.saveEnabled)
    }

    /**
     * The expected events work out as follows. The untouched talk closes at once. A title makes it
     * ask first. Clearing the title back to empty counts as unchanged, so it closes again. An
     * added empty quote alone makes it ask.
     */
    @Test fun closeAsksFirstOnlyWhenSomethingChanged() {
        val p = presenter()
        p.checkUnsavedChanges()
        p.setTitle("Walk")
        p.checkUnsavedChanges()
        p.setTitle("")
        p.checkUnsavedChanges()
        p.addEmptyQuote()
        p.checkUnsavedChanges()
        assertEquals(listOf("close", "ask", "close", "added", "ask"), view.events)
    }

    /**
     * The expected events trace like this. Anna's first call shows her and adds a quote. Bob on
     * that still blank quote only scrolls to it and leaves its author alone. Bob again, after the
     * quote has text, shows him and adds a quote. Anna again only adds a quote, because she was
     * already shown.
     */
    @Test fun quotesAreAddedSwappedAndRemovedWithTheirMembersAvatar() {
        val p = presenter()
        p.addMember(anna)
        val first = view.lastQuote!!
        p.addMember(bob)
        assertEquals("a blank quote is filled first", 1, p.getTalk().quotes.size)
        p.updateQuote(first.withText("one"))
        p.addMember(bob)
        p.updateQuote(view.lastQuote!!.withText("two"))
        p.addMember(anna)
        val third = view.lastQuote!!.withText("three")
        p.updateQuote(third)
        assertEquals(listOf("member 10", "added", "scroll", "member 11", "added", "added"), view.events)

        // Swapping by quote value exchanges the first and third quotes and leaves the middle one
        // in place.
        p.swapQuotes(first, third)
        assertEquals(listOf("three", "two", "one"), p.getTalk().quotes.map { it.text })

        view.events.clear()
        // After index 0 goes the list is "two", "one". Removing index 1 then drops "one", Anna's
        // last quote, so member 10 is reported unused. Bob still owns "two".
        p.removeQuote(0)
        p.removeQuote(1)
        assertEquals(listOf("removed 0", "removed 1", "unused 10"), view.events)
        assertEquals(listOf("two"), p.getTalk().quotes.map { it.text })
    }

    /**
     * Each fresh presenter stores a new talk. The quote "a\n\nb" comes back as "a\nb", so blank
     * lines inside a quote collapse.
     */
    @Test fun saveStoresEachNewTalkAndReplacesTheQuotesOfAnEditedOne() {
        presenter().apply { setTitle("First talk"); addStory("a\n\nb"); saveAndWait() }
        presenter().apply { setTitle("Second talk"); addStory("c"); saveAndWait() }
        val first = stored().single { it.title == "First talk" }
        assertEquals(listOf("a\nb"), first.quotes.map { it.text })

        // The edit removes the old quote and adds one whose run of blank lines collapses and whose
        // trailing space is trimmed, plus an empty quote that is not stored. Two titles afterwards
        // shows that the edit replaced the first talk rather than adding a third.
        presenter(TalkWithStyle(first, BubbleStyle.DEFAULT)).apply {
            removeQuote(0)
            addStory("new\n\n\nline\nkept ")
            addEmptyQuote()
            saveAndWait()
        }
        assertEquals(listOf("First talk", "Second talk"), stored().map { it.title })
        assertEquals(listOf("new\nline\nkept"), stored().single { it.title == "First talk" }.quotes.map { it.text })
    }

    @Test fun aFailedSaveIsShown() {
        // Dropping the table through the raw helper makes the save fail, and that failure has to
        // reach the view through showSaveError.
        GlobalContext.get().get<GovoroonDatabase>().openHelper.writableDatabase.execSQL("DROP TABLE TALK_TABLE") // a storage error
        presenter().apply { setTitle("Walk"); addStory("a"); save() }
        assertTrue(Host.waitFor { "error" in view.events })
    }
}
