/*
 * Goes from the toolbar's member action into the family list, opens Petya's profile and then its
 * menu sheet, and checks what editing and deleting do. openMenu saves Petya and inserts quote rows
 * for him directly through the DAO, so his talk count decides which delete path the menu follows.
 * The helpers read the activity's last fragment and the newest dialog fragment among its children,
 * so each step waits for the screen it expects before acting.
 */
package pro.apki.govoroon.ui.screens.member

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.apki.govoroon.*
import pro.apki.govoroon.family.FamilyFragment
import pro.apki.govoroon.family.editmember.MemberEditFragment
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.talk.dao.QuoteEntity
import pro.apki.govoroon.talk.dao.TalkDao
import pro.apki.govoroon.talks.ui.main.TalksFragment

/** The member profile from the family list: edit, delete with or without talks. */
@RunWith(RobolectricTestRunner::class)
class MemberProfileTest {
    @After fun tearDown() { stopKoin() }

    /**
     * Set in openMenu, which each test calls first.
     */
    private lateinit var activity: RootActivity
    /**
     * Petya's stored id, used to read him back after a delete.
     */
    private var id = 0
    private val repo get() = GlobalContext.get().get<MemberRepository>()
    private fun top() = activity.supportFragmentManager.fragments.last()
    private fun texts() = Host.texts(activity.window.decorView)
    /**
     * The dialog of the top fragment's newest DialogFragment child, or null when none is showing.
     * click looks its target view up inside that dialog.
     */
    private fun sheet() = top().childFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog
    private fun click(id: Int) = sheet()!!.findViewById<View>(id)!!.performClick()

    /** Petya with [talks] talks, his profile opened from the family list, then its menu. */
    private fun openMenu(talks: Int) {
        Host.startConfigServer()
        activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } })
        id = repo.saveParticipant(FamilyMember(name = "Petya", avatar = "ic_son", statusId = 2, dateOfBirth = Date(0)))
            .subscribeOn(Schedulers.io()).blockingGet().id
        // Each quote row in 1..talks gets Petya's id, so talks = 0 gives an empty range and
        // inserts nothing.
        GlobalContext.get().get<TalkDao>().insertQuotes((1..talks).map { QuoteEntity(it, "hi", 1, id) }).subscribeOn(Schedulers.io()).blockingAwait()
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_participant, 0)
        assertTrue(Host.waitFor { texts().contains("Petya") })
        // Petya is expected at adapter position 1 of the members list.
        activity.findViewById<RecyclerView>(R.id.membersRecyclerView)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The profile shows his name, "Son" for statusId 2, and Date(0) written as 1970 January 1.
        assertTrue(Host.waitFor { top() is MemberFragment && texts().containsAll(listOf("Petya", "Son", "1970 January 1")) })
        Host.waitFor(300) { false } // the talk count loads alongside
        activity.findViewById<View>(R.id.menuImageView)!!.performClick()
        assertTrue(Host.waitFor { sheet() != null })
    }

    @Test fun memberWithTalksIsEditedOrTurnedIntoSomebody() {
        openMenu(talks = 2)
        // middleText is the sheet's edit entry and lowerText its delete entry, as the screens that
        // follow show.
        click(R.id.middleText)
        assertTrue(Host.waitFor { top() is MemberEditFragment && texts().containsAll(listOf("Editing", "Petya", "Son")) })
        activity.findViewById<View>(R.id.closeImageView)!!.performClick()
        assertTrue(Host.waitFor { top() is MemberFragment && texts().contains("Petya") })
        activity.findViewById<View>(R.id.menuImageView)!!.performClick()
        assertTrue(Host.waitFor { sheet() != null })
        click(R.id.lowerText)
        assertTrue(Host.waitFor { sheet()?.findViewById<View>(R.id.deleteButton) != null })
        // With two talks, delete first asks a question that names the count. Its deleteButton
        // turns Petya into somebody instead of removing him.
        assertTrue(Host.texts(sheet()!!.window!!.decorView).contains("Petya takes part in 2 talks. Edit the member instead, or turn them into somebody?"))
        click(R.id.deleteButton)

        // Afterwards the family list shows a dialog with the fox avatar, and Petya's name is gone
        // from the screen. His stored record is kept, flagged isSomebody and isDefaultAfterDelete.
        assertTrue(Host.waitFor { top() is FamilyFragment && sheet()?.findViewById<View>(R.id.okButton) != null })
        assertEquals(R.drawable.ic_fox, shadowOf(sheet()!!.findViewById<ImageView>(R.id.avatarImageView)!!.drawable).createdFromResId)
        assertFalse(texts().contains("Petya"))
        assertTrue(repo.getParticipant(id).subscribeOn(Schedulers.io()).blockingGet().run { isSomebody && isDefaultAfterDelete })
    }

    @Test fun memberWithoutTalksIsDeleted() {
        openMenu(talks = 0)
        // Without talks, delete removes Petya at once with no question, and the family list shows
        // its "Add a member" entry.
        click(R.id.lowerText)
        assertTrue(Host.waitFor { top() is FamilyFragment && texts().contains("Add a member") })
        assertNull(repo.getParticipants().subscribeOn(Schedulers.io()).blockingGet().firstOrNull { it.id == id })
    }
}
