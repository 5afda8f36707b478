/*
 * Drives the talk editor inside the running app. A new talk gets a title, quotes by a member
 * created on the way, by a picked member and without author, and a gallery photo, and is then read
 * back from the view page and the database. Other tests check the editor's bottom margin against a
 * keyboard after a rotation, and that reused rows of the style picker and the quote list keep
 * nothing from earlier items. The helpers lay out RecyclerViews by hand so that rows exist, and
 * wait for child fragments before touching their views.
 */
package pro.apki.govoroon.talks.edit

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import androidx.core.view.marginBottom
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.time.Duration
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.apki.govoroon.Host
import pro.apki.govoroon.R
import pro.apki.govoroon.RootActivity
import pro.apki.govoroon.family.authorpicker.ChangeAuthorDialog
import pro.apki.govoroon.family.editmember.MemberEditFragment
import pro.apki.govoroon.family.stylepicker.StyleAdapter
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.member.picker.MemberPickerSheet
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.MutableQuote
import pro.apki.govoroon.talk.model.Other
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.view.TalkViewFragment
import pro.apki.govoroon.talks.quote.viewholder.OtherQuoteViewHolder
import pro.apki.govoroon.talks.ui.main.TalksFragment
import pro.apki.govoroon.theme.ButtonSheetDialog

/** A new talk made from the talks list's "add", saved, shown and read back from the database. */
@RunWith(RobolectricTestRunner::class)
class TalkEditFragmentTest {
    @Before fun setUp() { Host.forgetFileProviderRoots() }
    @After fun tearDown() { stopKoin() }

    /**
     * The condition never holds, so this only lets pending work run for the 300 ms.
     */
    private fun idle() = Host.waitFor(300) { false }

    /**
     * Rows exist only after a measure and layout pass. 1000 by 3000 px is meant to fit the asked
     * position, and a row outside it fails the !!.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        rv.measure(exactly(1000), exactly(3000))
        rv.layout(0, 0, 1000, 3000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * A DialogFragment may have only its dialog and no view, so either one counts as ready; the
     * last match is the newest one.
     */
    private inline fun <reified T : Fragment> child(host: Fragment): T {
        assertTrue(Host.waitFor { host.childFragmentManager.fragments.any { it is T && (it.view != null || (it as? DialogFragment)?.dialog != null) } })
        return host.childFragmentManager.fragments.last { it is T } as T
    }

    /**
     * The last avatar in the editor's member row opens the picker. Of its two rows the second is
     * taken, and the saved talk later shows that author as Somebody.
     */
    private fun addSomebodyQuote(editor: Fragment) {
        val members = editor.requireView().findViewById<ViewGroup>(R.id.membersView)!!
        members.getChildAt(members.childCount - 1).performClick()
        val rv = child<MemberPickerSheet>(editor).requireView().findViewById<RecyclerView>(R.id.membersRecyclerView)!!
        assertTrue(Host.waitFor { rv.adapter!!.itemCount == 2 })
        row(rv, 1).performClick()
        idle()
    }

    private fun type(editor: Fragment, position: Int, text: String) {
        // Author quotes hold a quoteEditText, and story rows hold a storyEditText.
        val item = row(editor.requireView().findViewById(R.id.talksRecyclerView)!!, position)
        (item.findViewById<EditText>(R.id.quoteEditText) ?: item.findViewById(R.id.storyEditText))!!.setText(text)
    }

    @Test fun newTalkIsSavedWithItsQuotesAndPhotoAndShown() {
        Host.startConfigServer()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        assertTrue(Host.waitFor { fm.fragments.any { it is TalksFragment } })
        activity.findViewById<View>(R.id.addTalksButton)!!.performClick()
        assertTrue(Host.waitFor { fm.fragments.any { it is TalkEditFragment && it.view != null } })
        val editor = fm.fragments.first { it is TalkEditFragment }
        val view = editor.requireView()
        // The spaces around the title are trimmed on saving, as both the stored and the shown
        // title confirm.
        view.findViewById<EditText>(R.id.titleEditText)!!.setText(" Walk in the park ")

        // "Create member" in the picker: the member editor hands the saved member back as the author.
        view.findViewById<View>(R.id.addQuoteTextView)!!.performClick()
        // Create member opens MemberEditFragment on top. A name is set in its dialog, the date
        // picker's default date is accepted, and Done returns to the editor with Anna as author of
        // the first quote.
        child<MemberPickerSheet>(editor).requireView().findViewById<View>(R.id.addMemberButton)!!.performClick()
        assertTrue(Host.waitFor { fm.fragments.lastOrNull() is MemberEditFragment })
        val member = fm.fragments.last()
        member.requireView().findViewById<View>(R.id.nameLayout)!!.performClick()
        child<DialogFragment>(member).apply { dialog!!.findViewById<EditText>(R.id.nameEditText)!!.setText("Anna"); dismiss() }
        member.requireView().findViewById<View>(R.id.birthdayLayout)!!.performClick()
        (child<DialogFragment>(member).dialog as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        member.requireView().findViewById<View>(R.id.doneButton)!!.performClick()
        assertTrue(Host.waitFor { fm.fragments.last() === editor })
        type(editor, 0, "Look, a duck!")

        // After changing a quote's author, a new quote's text must not overwrite it.
        addSomebodyQuote(editor)
        type(editor, 1, "Quack")
        // Tapping the avatar of quote 1 offers a single author, Anna. Choosing her must survive
        // the next added quote, as the stored "Anna: Quack" shows.
        row(view.findViewById(R.id.talksRecyclerView)!!, 1).findViewById<View>(R.id.avatarImageView)!!.performClick()
        val authors = child<ChangeAuthorDialog>(editor).requireView().findViewById<RecyclerView>(R.id.authorsRecyclerView)!!
        assertTrue(Host.waitFor { authors.adapter!!.itemCount == 1 })
        row(authors, 0).performClick()
        // Lets the author change finish on the main looper before a new quote is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        addSomebodyQuote(editor)
        type(editor, 2, "Then it flew away.")
        // Adds a story row with no author, stored as "null: The end".
        view.findViewById<View>(R.id.descriptionTextView)!!.performClick()
        idle()
        type(editor, 3, "The end")

        // Photo from the gallery: copied into the app's files and shown.
        val picked = File(activity.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        view.findViewById<View>(R.id.makePhotoImageView)!!.performClick()
        val options = child<ButtonSheetDialog>(editor).requireView().findViewById<RecyclerView>(R.id.buttonsRecyclerView)!!
        // Row 1 of the photo options starts a chooser wrapping ACTION_GET_CONTENT.
        row(options, 1).performClick()
        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Delivers the picked file's Uri as the result of that request.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.talksEditPhotoView)!!.visibility)

        // Saving opens the view page of the new talk.
        view.findViewById<View>(R.id.doneImageView)!!.performClick()
        assertTrue(Host.waitFor { fm.fragments.any { it is TalkViewFragment && it.view != null } })
        idle()
        val shown = Host.texts(fm.fragments.first { it is TalkViewFragment }.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Walk in the park", "Look, a duck!")))

        // single() also checks that the database holds exactly this one talk.
        val talk = GlobalContext.get().get<TalkInteractor>().getTalks().subscribeOn(Schedulers.io()).blockingGet().single()
        assertEquals("Walk in the park", talk.title)
        assertEquals(listOf("Anna: Look, a duck!", "Anna: Quack", "Somebody: Then it flew away.", "null: The end"),
            talk.quotes.map { "${(it as? MutableQuote)?.author?.name}: ${it.text}" })
        // The photo is copied under external Pictures and stored as a content Uri of the app's
        // provider, and the copy's bytes equal the picked file's.
        assertTrue(talk.photoUri!!.startsWith("content://pro.apki.govoroon.provider/"))
        val copy = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), Uri.parse(talk.photoUri).lastPathSegment!!)
        assertTrue(copy.readBytes().contentEquals(picked.readBytes()))
    }

    @Test fun theKeyboardMovesTheEditorsBottomAlsoAfterARotation() {
        Host.startConfigServer()
        val controller = Robolectric.buildActivity(RootActivity::class.java).setup()
        assertTrue(Host.waitFor { controller.get().supportFragmentManager.fragments.any { it is TalksFragment } })
        controller.get().findViewById<View>(R.id.addTalksButton)!!.performClick()
        assertTrue(Host.waitFor { controller.get().supportFragmentManager.fragments.any { it is TalkEditFragment && it.view != null } })
        controller.recreate() // the editor's view is made again before it is attached to the window
        val fm = controller.get().supportFragmentManager
        assertTrue(Host.waitFor { fm.fragments.any { it is TalkEditFragment && it.view != null } })
        val bottomView = fm.fragments.first { it is TalkEditFragment }.requireView().findViewById<View>(R.id.bottomView)!!

        // A keyboard shows over the lower part of the window: the quotes and bottom bar move above it.
        val decor = controller.get().window.decorView
        // Laying the decor out 1000 px taller than its own size and firing a global layout is how
        // this test presents a keyboard; the editor's bottom margin must then exceed 500.
        decor.layout(0, 0, decor.width, decor.height + 1000)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertTrue(bottomView.marginBottom > 500)
        // A fresh layout restores the decor's own size, and the margin must drop back to 0.
        decor.requestLayout()
        idle()
        assertEquals(0, bottomView.marginBottom)
    }

    @Test fun recycledRowsOfTheStylePickerAndOfQuotesShowOnlyTheirOwnItem() {
        val context = RuntimeEnvironment.getApplication()
        val styles = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Twenty identical default styles with nothing selected. The horizontal rows in a 100
            // px wide list force holders to be reused while scrolling.
            adapter = StyleAdapter {}.apply { setStyles(List(20) { BubbleStyle.DEFAULT }, null) }
        }
        styles.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        styles.layout(0, 0, 100, 100)
        repeat(15) { // the first row's holder is reused for later styles
            styles.scrollBy(60, 0)
            // Only the row at adapter position 0 may have start padding, so a reused holder must
            // drop it.
            styles.children.filter { styles.getChildAdapterPosition(it) != 0 }.forEach { assertEquals(0, it.paddingStart) }
        }

        val opened = mutableListOf<Quote>()
        val holder = OtherQuoteViewHolder(FrameLayout(context), { opened += it }, {})
        // The same holder is bound first with an authored quote and then with an authorless one.
        holder.bind(Other(talkId = 1, text = "Hi", author = FamilyMember(1, "Olga", "ic_mother", 3, null)), BubbleStyle.DEFAULT)
        holder.bind(Other(talkId = 1, text = "Who said it?"), BubbleStyle.DEFAULT)
        val avatar = holder.itemView.findViewById<ImageView>(R.id.avatarImageView)!!
        // After the second bind, the avatar click must not open any quote, and the avatar shows
        // ic_fox instead of the first author's.
        avatar.performClick()
        assertEquals(emptyList<Quote>(), opened)
        assertEquals(R.drawable.ic_fox, shadowOf(avatar.drawable).createdFromResId)
    }
}
