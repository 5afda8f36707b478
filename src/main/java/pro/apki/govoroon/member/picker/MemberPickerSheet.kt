/*
 * A bottom sheet that lists family members from TalksInteractor and reports the user's choice
 * through constructor callbacks. The members stream is subscribed on the io scheduler and observed
 * on the main thread. Each emission is filtered and pushed into MemberAdapter. Tapping a member
 * dismisses the sheet and then calls onMemberClicked. Both the adapter's add row and the
 * addMemberButton go through confirmSelection, which turns the top member's status into a new
 * status id for onNewMemberClicked. The subscription lives until onDetach.
 */
package pro.apki.govoroon.member.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import org.koin.android.ext.android.inject

import pro.apki.govoroon.R
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.utils.closeIfRecreated
import pro.apki.govoroon.talk.interactor.TalkInteractor as TalksInteractor

import timber.log.Timber

class MemberPickerSheet(
    private val currentMember: FamilyMember? = null,
    private val onMemberClicked: (FamilyMember) -> Unit = {},
    private val onNewMemberClicked: (Int) -> Unit = {}
): BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs with the saved state before any view or adapter setup.
        closeIfRecreated(savedInstanceState)
    }

    private var subscription: Disposable? = null

    companion object Launcher {
        fun show(
            fm: FragmentManager,
            member: FamilyMember?,
            onMemberClicked: (FamilyMember) -> Unit,
            onNewMemberClicked: (Int) -> Unit
        ) {
            // The callbacks are captured as constructor arguments, so a sheet recreated by the
            // system will not have them and closes.
            MemberPickerSheet(member, { onMemberClicked(it) }, { onNewMemberClicked(it) })
                .show(fm, "javaClass")
        }
    }

    // Resolved through Koin only on first access of talksInteractor, which happens in loadMembers.
    private val interactorLazy = inject<TalksInteractor>()

    // First built when onViewCreated attaches it to the RecyclerView.
    private val adapterLazy = lazy {
        // The Generation passed by the add row is ignored, so the result matches the
        // addMemberButton.
        MemberAdapter({ confirmSelection() }) { member ->
            this.dismissAllowingStateLoss()
            onMemberClicked(member)
        }
    }

    private val talksInteractor: TalksInteractor
        get() = interactorLazy.value

    private val memberAdapter: MemberAdapter
        get() = adapterLazy.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_member_picker, container, false)

    override fun onDetach() {
        // Stops delivery of further member lists to filterAndSubmit once the fragment leaves its
        // host.
        subscription?.dispose()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.membersRecyclerView)!!.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = memberAdapter
        }
        // Called after the adapter is attached, so the first emission has somewhere to go.
        loadMembers()
        requireView().findViewById<Button>(R.id.addMemberButton)!!.apply {
            setOnClickListener { confirmSelection() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadMembers() {
        talksInteractor.getMembers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .run {
                // onNext runs on the main thread because of observeOn, so filterAndSubmit can
                // update the adapter directly.
                subscription = subscribeBy(
                    onError = { Timber.e(it, "Error getting members") },
                    onNext = ::filterAndSubmit
                )
            }
    }

    private fun filterAndSubmit(members: List<FamilyMember>) {
        // The current member is only excluded when picking the single "somebody" entry,
        // which is appended after all other members
        val filteredMembers = members
            .filter { member -> if (currentMember == null) true else member.id != currentMember.id }
        // At most one "somebody" entry is kept: the first one that is not the current member and
        // not default-after-delete.
        val myself = filteredMembers.firstOrNull { member: FamilyMember ->
            member.isSomebody && !member.isDefaultAfterDelete
        }?.let { listOf(it) }.orEmpty()
        // Non-somebody members come from the unfiltered list. For example, members [A,
        // B(somebody), C(somebody)] with current member C give all [A] and myself [B], so the
        // adapter shows A then B.
        val all = members
            .filter { member -> !member.isSomebody }
        memberAdapter.setItems(all + myself)
    }

    private fun confirmSelection() {
        // get top item
        val member = memberAdapter.getMembers().firstOrNull()
        // With no members, null is passed, and nextStatusId decides the status for an empty list.
        val genStatus = FamilyMember.nextStatusId(member?.statusId)
        onNewMemberClicked(genStatus)
        dismissAllowingStateLoss()
    }

}
