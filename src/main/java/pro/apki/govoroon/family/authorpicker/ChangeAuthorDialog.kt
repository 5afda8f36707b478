/*
 * Lets the user pick a family member in a dialog and hands the choice to a callback. When the view
 * is created, it sets up the list and loads members on an IO thread, then fills the AuthorAdapter
 * on the main thread. A tap on a row calls onAuthorChanged and then closes the dialog. A load
 * error is logged and also closes it. The pending load is disposed when the fragment detaches.
 */
package pro.apki.govoroon.family.authorpicker

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.getKoin
import pro.apki.govoroon.R
import pro.apki.govoroon.di.members.MembersInteractor
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.utils.closeIfRecreated
import timber.log.Timber

class ChangeAuthorDialog(private val onAuthorChanged: (FamilyMember) -> Unit = {}) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreated(savedInstanceState)
    }

    // Resolved from Koin only on first use and without locking, since this class reads it only
    // from main-thread callbacks.
    private val familyInteractorLazy = lazy(LazyThreadSafetyMode.NONE) { getKoin().get<MembersInteractor>() }
    private val familyInteractor by familyInteractorLazy

    // The callback runs before the dismiss, so the caller gets the member even though the dialog
    // closes right after. Allowing state loss lets the dismiss go through even after the state is
    // saved.
    private val adapterLazy = lazy { AuthorAdapter { author ->
        onAuthorChanged.invoke(author)
        dismissAllowingStateLoss() } }
    private val authorAdapter by adapterLazy
    // Holds the running member load so onDetach can cancel it.
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_author, container, false)
    }

    override fun onDetach() {
        disposable?.dispose()
        super.onDetach()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.authorsRecyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = authorAdapter
        loadMembers()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val background = ContextCompat.getDrawable(requireContext(), R.drawable.background_dialog_change_quote_author)
        dialog.window?.setBackgroundDrawable(background)
    }

    private fun loadMembers() {
        disposable = familyInteractor.getMembers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Timber.e(it, "Unexpected error while getting members")
                    dismissAllowingStateLoss()
                },
                onSuccess = {
                    authorAdapter.setAuthors(it)
                }
            )
    }

    companion object {
        fun show(fm: FragmentManager, onAuthorChanged: (FamilyMember) -> Unit) {
            ChangeAuthorDialog(onAuthorChanged).show(fm, "javaClass")
        }
    }
}
