/*
 * Shows the family members in a list, sends taps either to the presenter or to other screens, and
 * swaps the list for an empty-state group when there are no members. Opening a member stores its
 * id in pendingMemberId. The next time the view is created, that id is passed once to
 * presenter.selectMember and then cleared; without a stored id, presenter.loadFamily runs instead.
 * The presenter answers through showMembers, showMemberEditor and showMemberDeleted.
 */
package pro.apki.govoroon.family

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import pro.apki.govoroon.R
import pro.apki.govoroon.mvp.BaseFragment
import pro.apki.govoroon.utils.applyInsets
import pro.apki.govoroon.utils.popBack
import pro.apki.govoroon.utils.openScreen
import pro.apki.govoroon.family.adapter.FamilyAdapter
import pro.apki.govoroon.family.dialog.MemberDeletedBottomSheet
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Generation
import pro.apki.govoroon.family.editmember.MemberEditFragment
import pro.apki.govoroon.ui.screens.member.MemberFragment

class FamilyFragment : BaseFragment<FamilyView, FamilyPresenter>(R.layout.fragment_family), FamilyView {
    override val presenter: FamilyPresenter by inject()
    /**
     * Built lazily once per fragment instance, so the same adapter is reattached each time
     * onViewCreated runs after the view is recreated.
     */
    private val adapter: FamilyAdapter by lazy {
        FamilyAdapter(
            this@FamilyFragment::onAddButtonClick,
            this@FamilyFragment::onMemberClick
        )
    }
    /**
     * Set when a member is opened so that returning to this view selects that member instead of
     * the plain loadFamily.
     */
    private var pendingMemberId: Int? = null

    override fun showMembers(members: List<FamilyMember>) {
        adapter.setMembers(members)
        (members.isEmpty()).let {
            requireView().findViewById<Group>(R.id.emptyViewGroup)!!.isVisible = it
            requireView().findViewById<RecyclerView>(R.id.membersRecyclerView)!!.isVisible = !it
        }
    }

    override fun showMemberEditor(statusId: Int) {
        openScreen(MemberEditFragment.newInstance(statusId = statusId))
    }

    override fun showMemberDeleted(avatar: String) {
        MemberDeletedBottomSheet.show(
            childFragmentManager,
            avatar
        )
    }

    private fun onAddButtonClick(generation: Generation) = presenter.addMember(generation)

    private fun onMemberClick(member: FamilyMember) {
        // The id must be stored before navigating away, so that coming back reaches selectMember
        // rather than loadFamily.
        pendingMemberId = member.id
        openScreen(MemberFragment.newInstance(member.id))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.toolbarTitle)!!.setText(R.string.family_title)
        requireView().findViewById<ImageView>(R.id.familyNavigateBack)!!.setOnClickListener { popBack() }
        requireView().findViewById<RecyclerView>(R.id.membersRecyclerView)!!.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@FamilyFragment.adapter
        }

        // The let block ends in an assignment, so it yields Unit, which is non-null; loadFamily
        // therefore runs only when no id was pending. Clearing the id means a later view creation
        // reloads the whole family.
        pendingMemberId?.let { wantedId ->
            presenter.selectMember(wantedId)
            pendingMemberId = null
        } ?: presenter.loadFamily()

        // Opens the editor with no arguments, unlike showMemberEditor, which passes the status id
        // chosen by the presenter.
        requireView().findViewById<Button>(R.id.addMemberButton)!!.setOnClickListener {
            openScreen(MemberEditFragment.newInstance())
        }

        setupInsets()
    }

    private fun setupInsets() {
        with(requireView().findViewById<LinearLayout>(R.id.familyRootView)!!) {
            applyInsets()
        }

        // Sets the top and bottom padding from the system window insets, keeps the existing left
        // and right padding, and consumes the insets so they are not passed on further.
        requireView().findViewById<LinearLayout>(R.id.familyRootView)!!.setOnApplyWindowInsetsListener { view, insets ->
            insets.run {
                view.setPadding(view.paddingLeft, systemWindowInsetTop, view.paddingRight, systemWindowInsetBottom)
                consumeSystemWindowInsets()
            }
        }
    }

    companion object {
        fun createFragment(): FamilyFragment = FamilyFragment()
    }
}
