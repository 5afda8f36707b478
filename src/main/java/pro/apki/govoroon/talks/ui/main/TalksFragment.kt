/*
 * Shows the list of talks and hands user actions to the injected presenter, which answers through
 * the TalksView methods. onViewCreated wires the toolbar menu, the list and the add button, then
 * asks the presenter to load talks. showTalks fills the adapter and switches between the
 * empty-state group and the list. Tapping a talk opens its view screen. Onboarding and hint are
 * shown as child fragments, and the onboarding dismissal comes back through onDismissed.
 */
package pro.apki.govoroon.talks.ui.main

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import pro.apki.govoroon.R
import pro.apki.govoroon.mvp.BaseFragment
import pro.apki.govoroon.family.FamilyFragment
import pro.apki.govoroon.onboarding.DismissListener
import pro.apki.govoroon.onboarding.OnboardingFragment
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.TalkWithStyle
import pro.apki.govoroon.talks.edit.TalkEditFragment
import pro.apki.govoroon.talk.view.TalkViewFragment
import pro.apki.govoroon.talks.ui.main.adapter.TalkAdapter
import pro.apki.govoroon.talks.ui.main.hint.HintFragment
import pro.apki.govoroon.utils.applyInsets
import pro.apki.govoroon.utils.popBack
import pro.apki.govoroon.utils.openScreen

class TalksFragment : BaseFragment<TalksView, TalksPresenter>(R.layout.fragment_talks), TalksView,
                DismissListener {

    override val presenter: TalksPresenter by inject()
    /**
     * Built lazily on first use, with a click callback that opens the tapped talk by its id.
     */
    private val adapter: TalkAdapter by lazy {
        TalkAdapter { talk ->
            openTalk(talk.talk.talkId)
        }
    }

    override fun showTalks(talks: List<TalkWithStyle>) {
        adapter.setItems(talks)
        val isEmpty = talks.isEmpty()

        // Exactly one of the empty-state group and the list is visible: an empty list shows the
        // group and hides the list.
        requireView().findViewById<Group>(R.id.emptyViewGroup)!!.visibility = if (isEmpty) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.talksRecyclerView)!!.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * Invoked through DismissListener and forwarded to the presenter's markFirstLaunchDone.
     */
    override fun onDismissed() {
        presenter.markFirstLaunchDone()
    }

    override fun openNewTalk(style: BubbleStyle) {
        openScreen(TalkEditFragment.newInstance(style))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar)!!.apply {
            setTitle(R.string.talks)
            inflateMenu(R.menu.menu_talks)
            setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        // Unmatched items fall through to the fragment's default options handling.
                        // The listener returns false for every item, handled or not.
                        android.R.id.home -> this@TalksFragment.popBack()
                        R.id.action_add -> presenter.onAddClicked()
                        R.id.action_participant -> this@TalksFragment.openScreen(FamilyFragment.createFragment())
                        else -> super@TalksFragment.onOptionsItemSelected(item)
                    }
                    return false
                }
            })
        }

        requireView().findViewById<RecyclerView>(R.id.talksRecyclerView)!!.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@TalksFragment.adapter
        }

        requireView().findViewById<Button>(R.id.addTalksButton)!!.setOnClickListener {
            presenter.onAddClicked()
        }

        // Loading starts after the adapter is attached, so showTalks can fill the list as soon as
        // results arrive.
        presenter.loadTalks()

        setupInsets()
    }

    private fun setupInsets() {
        // applyInsets is applied first. The shared listener then pads the root top and bottom by
        // the system window insets.
        requireView().findViewById<CoordinatorLayout>(R.id.talksRootView)!!.apply {
            applyInsets()
            setOnApplyWindowInsetsListener(WindowInsetsListener.WINDOW_INSETS_LISTENER)
        }
    }

    private fun openTalk(talkId: String) {
        openScreen(TalkViewFragment.newInstance(talkId))
    }

    override fun showWelcome() {
        OnboardingFragment.show(childFragmentManager)
    }

    override fun showHint() {
        HintFragment.show(childFragmentManager)
    }

    companion object {
        fun newInstance(): TalksFragment {
            return TalksFragment()
        }
    }

}
