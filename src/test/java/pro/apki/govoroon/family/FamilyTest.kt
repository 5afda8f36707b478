/*
 * A single Robolectric walk through the family list, opened from the talks toolbar. It seeds a
 * daughter, a mother and a father, then checks the exact on-screen texts and row layouts. It opens
 * the add-parent editor and closes it, visits and leaves a profile, and then deletes the father
 * from his profile menu. Every step waits through Host.waitFor, because saving and loading run off
 * the main thread.
 */
package pro.apki.govoroon.family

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
import pro.apki.govoroon.*
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.talks.ui.main.TalksFragment
import pro.apki.govoroon.ui.screens.member.MemberFragment

/** The family list from the talks toolbar: groups, add buttons, profiles. */
@RunWith(RobolectricTestRunner::class)
class FamilyTest {
    @After fun tearDown() { stopKoin() }

    @Test fun familyListGroupsMembersAddsParentAndOpensProfile() {
        Host.startConfigServer()
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } })
        // Status 1 shows as Daughter in the profile, and the two parent rows show as Mother and
        // Father.
        listOf("Anna" to 1, "Olga" to 3, "Ivan" to 4).forEach { (name, status) ->
            GlobalContext.get().get<MemberRepository>().saveParticipant(FamilyMember(name = name, avatar = "", statusId = status, dateOfBirth = Date(0)))
                .subscribeOn(Schedulers.io()).blockingGet()
        }
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_participant, 0)
        val shown = listOf("Family", "Children", "Anna", "Add a child", "Parents", "Mother", "Father", "Add a parent")
        assertTrue(Host.waitFor { Host.texts(activity.window.decorView) == shown }) // no "somebody"
        val list = activity.findViewById<RecyclerView>(R.id.membersRecyclerView)!!
        // Seven rows: children header, the only child with both corners rounded, add-a-child
        // button, parents header, two parents rounded top then bottom, add-a-parent button.
        assertEquals(listOf(R.layout.item_family_group, R.layout.item_family_rounded, R.layout.item_family_button,
            R.layout.item_family_group, R.layout.item_family_top_rounded, R.layout.item_family_bottom_rounded,
            R.layout.item_family_button), (0..6).map { list.adapter!!.getItemViewType(it) })

        list.findViewHolderForAdapterPosition(6)!!.itemView.performClick() // add a parent: next free is grandmother
        assertTrue(Host.waitFor { Host.texts(activity.window.decorView).containsAll(listOf("New member", "Grandmother")) })
        // Closing the editor without saving leaves the list exactly as before.
        activity.findViewById<android.view.View>(R.id.closeImageView)!!.performClick()
        assertTrue(Host.waitFor { Host.texts(activity.window.decorView) == shown })

        // Row 1 is Anna, the only child.
        activity.findViewById<RecyclerView>(R.id.membersRecyclerView)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.last() is MemberFragment })
        // Date(0) appears in the "yyyy MMMM d" form as "1970 January 1".
        assertTrue(Host.waitFor { Host.texts(activity.window.decorView).containsAll(listOf("Anna", "Daughter", "1970 January 1")) })
        activity.findViewById<android.view.View>(R.id.backImageView)!!.performClick()
        assertTrue(Host.waitFor { Host.texts(activity.window.decorView) == shown })

        // Ivan (no talks) is deleted from his profile; the next parent is then a father again.
        activity.findViewById<RecyclerView>(R.id.membersRecyclerView)!!.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.last() is MemberFragment })
        Host.waitFor(300) { false } // the talk count loads alongside
        // The menu opens a sheet held by the profile's child fragment manager, which is why the
        // lookup below goes through the last fragment.
        activity.findViewById<android.view.View>(R.id.menuImageView)!!.performClick()
        val sheet = { activity.supportFragmentManager.fragments.last().childFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog }
        assertTrue(Host.waitFor { sheet() != null })
        sheet()!!.findViewById<android.view.View>(R.id.lowerText)!!.performClick()
        // Only the father's row is gone; every other text stays in place.
        assertTrue(Host.waitFor { Host.texts(activity.window.decorView) == shown - "Father" })
        // After the deletion the rows are header, Anna, add child, header, Mother, add parent, so
        // position 5 is now the add-a-parent button.
        activity.findViewById<RecyclerView>(R.id.membersRecyclerView)!!.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        // With status 4 free again, the new parent is offered as Father.
        assertTrue(Host.waitFor { Host.texts(activity.window.decorView).containsAll(listOf("New member", "Father")) })
    }
}
