/*
 * Runs the interactor's talk actions on the io scheduler and hands results to the attached view on
 * the main thread. Each subscription goes through addDisposable so the base presenter can dispose
 * it. Failures are only logged, and the view is never told of them.
 */
package pro.apki.govoroon.talk.view

import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.mvp.BasePresenter
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.talk.interactor.TalkInteractor

class TalkPresenterImpl(private val talksInteractor: TalkInteractor) : BasePresenter<TalkView>(), TalkPresenter {

    override fun loadTalk(talkId: String) {
        // subscribeBy takes the error handler first and the success handler second. Through
        // `view?.`, a result that arrives with no view attached is dropped.
        addDisposable(talksInteractor.getTalkWithStyle(talkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        { Timber.e(it, "Unexpected error getting talk") },
                        { view?.showTalk(it) }
                ))
    }

    /**
     * A failure is only logged; on success the talk is loaded again, so the view shows the new
     * member's age and the next tap steps on from it.
     */
    override fun updateAge(talkId: String, member: FamilyMember?) {
        addDisposable(talksInteractor.updateTalkAuthor(talkId, member)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        { Timber.e(it, "Error updating age") },
                        { Timber.d("Age successfully updated"); loadTalk(talkId) }
                ))
    }

    override fun deleteTalk(id: Int) {
        // Plain subscribe takes success first and error second, the reverse of subscribeBy above.
        addDisposable(talksInteractor.deleteTalk(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { view?.onTalkDeleted() },
                        { e -> Timber.e(e, "ошибка при удалении разговорчика") }
                ))
    }
}
