/*
 * Drives the talk view page of the running app. A talk stored with three members, a photo and four
 * kinds of quote is opened from the talks list and checked for its colours, date, avatars and
 * quote rows. It is then edited, deleted and shared as text, photo or screenshot, and its date is
 * tapped through the members' ages. start must run first, and it waits for the styles migration so
 * the talk keeps the style it is saved with. open, menu, sheet and chosen then walk the fragments,
 * popup and chooser intents the page produces.
 */
package pro.apki.govoroon.talk.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Calendar
import java.util.Date
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.apki.govoroon.Host
import pro.apki.govoroon.RootActivity
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.prefs.PrefsStore
import pro.apki.govoroon.talk.dao.TalkDao
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.Child
import pro.apki.govoroon.talk.model.Other
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.getDateOrAgeText
import pro.apki.govoroon.talks.edit.TalkEditFragment
import pro.apki.govoroon.talks.ui.main.TalksFragment

/** A stored talk tapped in the talks list is shown, shared, edited and deleted. */
@RunWith(RobolectricTestRunner::class)
class TalkViewTest {
    @Before fun setUp() { Host.forgetFileProviderRoots() }
    @After fun tearDown() { stopKoin() }

    private lateinit var activity: RootActivity
    private val fm get() = activity.supportFragmentManager
    private val interactor get() = GlobalContext.get().get<TalkInteractor>()
    private lateinit var petya: FamilyMember
    private lateinit var anna: FamilyMember
    private lateinit var masha: FamilyMember

    /**
     * clear() zeroes the time fields, so dates compare by day. The month is given 1-based and
     * shifted to Calendar's 0-based one, so date(2025, 6, 15) is 15 June 2025 at midnight.
     */
    private fun date(y: Int, m: Int, d: Int): Date = Calendar.getInstance().apply { clear(); set(y, m - 1, d) }.time
    /**
     * Runs f on the Rx io scheduler and blocks for its result, keeping the DAO call off the test
     * thread like the interactor calls around it.
     */
    private fun <T : Any> io(f: () -> T): T = Single.fromCallable(f).subscribeOn(Schedulers.io()).blockingGet()
    private fun stored() = interactor.getTalks().subscribeOn(Schedulers.io()).blockingGet()
    private fun save(talk: Talk) = interactor.saveTalk(talk).subscribeOn(Schedulers.io()).blockingAwait()

    /** Starts the app, then stores three members (Petya and Masha with birth dates) and a talk with a photo. */
    private fun start(): Talk {
        Host.startConfigServer()
        Robolectric.setupContentProvider(PicassoProvider::class.java) // the host creates the manifest's providers
        activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertTrue(Host.waitFor { fm.fragments.any { it is TalksFragment } })
        // the one-time style migration would restyle talks stored before it ends
        assertTrue(Host.waitFor(30000) { GlobalContext.get().get<PrefsStore>().getBoolean("KEY_MIGRATION_DONE", false) })
        val members = GlobalContext.get().get<MemberRepository>()
        // The saved member is returned and used as the quote author, so the quotes refer to the
        // stored members.
        fun member(m: FamilyMember) = members.saveParticipant(m).subscribeOn(Schedulers.io()).blockingGet()
        petya = member(FamilyMember(name = "Petya", avatar = "ic_son", statusId = 2, dateOfBirth = date(2020, 1, 1)))
        anna = member(FamilyMember(name = "Anna", avatar = "ic_mother", statusId = 3, dateOfBirth = null))
        masha = member(FamilyMember(name = "Masha", avatar = "ic_daughter", statusId = 1, dateOfBirth = date(2023, 3, 10)))
        val photo = File(activity.filesDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The quotes are, in order, child, other, story (no author) and child, each built with
        // talkId 0 before the talk is stored.
        val talk = Talk.create("night_dark").copy(title = "bedtime", date = date(2025, 6, 15), emoji = "\uD83D\uDE34",
            photoUri = Uri.fromFile(photo).toString(), quotes = mutableListOf(Child(talkId = 0, text = "I am big", author = petya),
                Other(talkId = 0, text = "Sleep now", author = anna), QuoteWithoutAuthor(talkId = 0, text = "They laughed"),
                Child(talkId = 0, text = "Me too", author = masha)))
        save(talk)
        return talk
    }

    private fun list(): RecyclerView = fm.fragments.first { it is TalksFragment }.requireView().findViewById(R.id.talksRecyclerView)!!
    private fun page() = fm.fragments.first { it is TalkViewFragment }

    /** Shows the list anew (as when coming back to it) and taps the talk with the title. */
    private fun open(title: String): View {
        val talks = fm.fragments.first { it is TalksFragment }
        // Detaching and attaching the fragment destroys and remakes its view, so the list is built
        // again from what is stored now.
        fm.beginTransaction().detach(talks).commitNow()
        fm.beginTransaction().attach(talks).commitNow()
        // The list shows the title capitalised, so callers pass "Bedtime" for the stored
        // "bedtime".
        assertTrue(Host.waitFor { (0 until list().childCount).any { Host.texts(list().getChildAt(it)).contains(title) } })
        (0 until list().childCount).map { list().getChildAt(it) }.first { Host.texts(it).contains(title) }.performClick()
        assertTrue(Host.waitFor { fm.fragments.any { it is TalkViewFragment && it.view?.let { v -> text(v, R.id.titleTextView) } == title } })
        return page().requireView()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()
    /**
     * Searches the tree depth first for a TextView whose text is exactly this, clicks it and then
     * gives the result 300 ms; the !! fails the test when no such view exists.
     */
    private fun click(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        find(root)!!.performClick()
        Host.waitFor(300) { false }
    }
    private fun menu(item: String) {
        page().requireView().findViewById<View>(R.id.menuImageView)!!.performClick()
        // The page's menu is a popup window, and its latest content view holds the item texts.
        click(shadowOf(activity.application).latestPopupWindow.contentView, item)
    }
    /**
     * The last showing DialogFragment among the page's children is the sheet on top, and its
     * window's decor view is searched for texts.
     */
    private fun sheet(): View = (page().childFragmentManager.fragments.last { it is DialogFragment && it.dialog?.isShowing == true } as DialogFragment).dialog!!.window!!.decorView
    /**
     * Sharing starts a chooser, and the intent it wraps is the one the tests check.
     */
    private fun chosen(): Intent = shadowOf(activity).nextStartedActivity.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
        .getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test fun storedTalkIsShownWithItsQuotesAndDeletedThroughTheScreen() {
        start()
        save(Talk.create("pink_light").copy(title = "breakfast", quotes = mutableListOf(Child(talkId = 0, text = "More jam", author = petya))))
        val view = open("Bedtime")
        // The background is night_dark's 2b2d5c from the config at full alpha, and the title text
        // is white on it.
        assertEquals(0xff2b2d5c.toInt(), (view.findViewById<View>(R.id.talkRootView)!!.background as ColorDrawable).color)
        assertEquals(0xffffffff.toInt(), view.findViewById<TextView>(R.id.titleTextView)!!.currentTextColor)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.photoImageView)!!.visibility)
        assertEquals("2025 June 15", text(view, R.id.timeTextView))
        assertEquals("\uD83D\uDE34", text(view, R.id.emojiTextView))
        val avatars = view.findViewById<LinearLayout>(R.id.membersView)!!
        // Only the authors of child quotes get an avatar: Masha's and then Petya's, although
        // Petya's quote comes first, and Anna's Other quote adds none.
        assertEquals(listOf("ic_daughter_colored", "ic_son_colored"), (0 until avatars.childCount)
            .map { activity.resources.getResourceEntryName(shadowOf((avatars.getChildAt(it) as ImageView).drawable).createdFromResId) })
        val quotes = view.findViewById<RecyclerView>(R.id.quotesRecyclerView)!!
        // Rows are only bound after a measure and layout pass, and 1000 by 3000 px holds all four
        // quotes.
        quotes.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        quotes.layout(0, 0, 1000, 3000)
        assertEquals(listOf("I am big", "Sleep now", "They laughed", "Me too"), Host.texts(quotes))
        // The view types are layout ids, so their entry names tell the kind of row; the authorless
        // quote uses the story layout.
        assertEquals(listOf("child", "other", "story", "child"), (0 until 4)
            .map { activity.resources.getResourceEntryName(quotes.adapter!!.getItemViewType(it)).removePrefix("item_view_quote_") })

        menu("Edit or delete")
        click(sheet(), "Edit")
        assertTrue(Host.waitFor { fm.fragments.any { it is TalkEditFragment && it.view?.let { v -> Host.texts(v).contains("Sleep now") } == true } })
        activity.onBackPressed()
        assertTrue(Host.waitFor { fm.fragments.any { it is TalkViewFragment && it.isResumed } })
        // Coming back from the editor resumes the page without showing the edit sheet again.
        assertTrue(page().childFragmentManager.fragments.none { it is DialogFragment }) // the sheet is not back

        // Read before deleting, so the test can check afterwards that no quote rows of this talk
        // are left.
        val id = stored().first { it.title == "bedtime" }.id
        menu("Edit or delete")
        click(sheet(), "Delete")
        // The first Delete turns the same sheet into a confirmation that names the stored title,
        // and the second Delete confirms it.
        assertTrue(Host.texts(sheet()).contains("Delete the talk \"bedtime\"?"))
        click(sheet(), "Delete")
        assertTrue(Host.waitFor { fm.fragments.none { it is TalkViewFragment } && list().childCount == 1 })
        assertTrue(Host.texts(list()).contains("Breakfast"))
        assertEquals(listOf("breakfast"), stored().map { it.title })
        assertEquals(0, io { GlobalContext.get().get<TalkDao>().getQuotesByTalkId(id).size })
    }

    @Test fun shareOffersThePhotoOnlyWhenSetAndNamesAuthorsOnlyWithMoreThanTwoMembers() {
        val talk = start()
        save(Talk.create("pink_light").copy(title = "breakfast", quotes = mutableListOf(Child(talkId = 0, text = "More jam", author = petya),
            Other(talkId = 0, text = "No", author = anna))))
        // saved again, as the editor does: its missing photo is then stored as ""
        save(stored().first { it.title == "breakfast" })

        open("Bedtime")
        menu("Share")
        click(sheet(), "Photo, text and emoji")
        val photo = chosen()
        assertEquals(talk.photoUri, photo.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // The text share is built from the stored title, a blank line, each authored quote as
        // Name: "text", the story quote bare, the emoji, a blank line and the closing line.
        // Authors are named here because this talk has three of them.
        assertEquals("bedtime\n\nPetya: \"I am big\"\nAnna: \"Sleep now\"\nThey laughed\nMasha: \"Me too\"\n\uD83D\uDE34\n\nSaved with Govoroon",
            photo.getStringExtra(Intent.EXTRA_TEXT))
        menu("Share")
        click(sheet(), "Screenshot")
        val shot = chosen().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The screenshot is served through the app's content provider and written under the
        // external Pictures folder; bytes 1 to 3 of a PNG file read "PNG".
        assertEquals("pro.apki.govoroon.provider", shot.authority)
        val png = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.lastPathSegment!!).readBytes()
        assertEquals("PNG", String(png, 1, 3))

        activity.onBackPressed()
        assertTrue(Host.waitFor { fm.fragments.none { it is TalkViewFragment } })
        open("Breakfast")
        menu("Share")
        // The second save stored breakfast's photo as "", and the sheet then leaves the photo
        // option out.
        assertTrue(!Host.texts(sheet()).contains("Photo, text and emoji"))
        click(sheet(), "Text and emoji")
        // With only two authors, each quote becomes a "-text" line, and no emoji line appears.
        assertEquals("breakfast\n\n-More jam\n-No\n\nSaved with Govoroon", chosen().getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun dateTapCyclesMembersWithBirthDateStoresTheChoiceAndShowsTheAge() {
        start()
        val view = open("Bedtime")
        // Four taps, each waiting for the shown text to change before reading it.
        val shown = (1..4).map {
            val before = text(view, R.id.timeTextView)
            view.findViewById<View>(R.id.timeTextView)!!.performClick()
            assertTrue(Host.waitFor { text(view, R.id.timeTextView) != before })
            text(view, R.id.timeTextView)
        }
        // Petya, Masha (Anna has no birth date), none (the date), Petya again
        assertEquals(listOf("5 years 5 months", "2 years 3 months", "2025 June 15", "5 years 5 months"), shown)
        view.findViewById<View>(R.id.viewNavigateBack)!!.performClick()
        assertTrue(Host.waitFor { fm.fragments.none { it is TalkViewFragment } })
        // Reopening the talk shows Petya's age again, so the last choice was stored with the talk.
        assertEquals("5 years 5 months", text(open("Bedtime"), R.id.timeTextView))

        // the age text: a zero part is left out, one takes the singular, a stored age wins
        val talk = Talk.create("pink_light").copy(date = date(2025, 6, 15), showAgeOfParticipant = masha.copy(dateOfBirth = date(2023, 6, 15)))
        assertEquals("2 years", talk.getDateOrAgeText(activity))
        // From 15 May to 15 June 2025 there are no whole years, so only "1 month" is shown, in the
        // singular.
        assertEquals("1 month", talk.copy(showAgeOfParticipant = masha.copy(dateOfBirth = date(2025, 5, 15))).getDateOrAgeText(activity))
        assertEquals("from 2 to 3 years", talk.copy(age = "from 2 to 3 years").getDateOrAgeText(activity))
    }
}
