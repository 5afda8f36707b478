/*
 * Drives the talks screen. loadTalks combines the first-launch flag with the styled talks, and
 * onAddClicked picks the next bubble style for a new talk. Both do their work on the io scheduler,
 * deliver on the main thread, log errors, and register the subscription with addDisposable. The
 * view is read as nullable, so results that arrive with no view attached are dropped.
 */
package pro.apki.govoroon.talks.ui.main

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.mvp.BasePresenter
import pro.apki.govoroon.styles.interactor.StylesInteractor
import pro.apki.govoroon.talk.interactor.TalkInteractor
import timber.log.Timber

class TalksPresenterImpl(
    private val talksInteractor: TalkInteractor,
    private val stylesInteractor: StylesInteractor
) : TalksPresenter, BasePresenter<TalksView>() {

    override fun loadTalks() {
        // zip waits for both Singles, so talks, hint and welcome appear together. If either fails,
        // only the error is logged.
        Singles.zip(talksInteractor.isFirstLaunch(), talksInteractor.getStyledTalks())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Error getting talks") },
                onSuccess = {
                    val isFirstLaunch = it.first
                    val talks = it.second

                    view?.showTalks(talks)

                    if (talks.size >= 5) {
                        // Five talks or more show the hint; four do not.
                        view?.showHint()
                    }

                    if (isFirstLaunch) {
                        view?.showWelcome()
                    }
                })
            .also { addDisposable(it) }
    }

    override fun markFirstLaunchDone() {
        talksInteractor.markFirstLaunchDone()
    }

    override fun onAddClicked() {
        stylesInteractor.getNextStyle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Error while getting next style") },
                onSuccess = { view?.openNewTalk(it) }
            )
            .also { addDisposable(it) }
    }
}
