/*
 * Runs the splash step. It shows loading, checks on an IO thread that participants exist, and
 * holds completion for a second. It then hides loading and goes to the talks on either success or
 * failure, and the subscription is disposed when the view detaches.
 */
package pro.apki.govoroon.splash

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.mvp.BasePresenter
import pro.apki.govoroon.domain.usecase.ResetParticipantsUseCase
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SplashPresenterImpl(
    private val resetParticipantsUseCase: ResetParticipantsUseCase
) : BasePresenter<SplashView>(), SplashPresenter {

    override fun startSplash() {
        // attachedView is nullable, so view calls made after detach are skipped.
        attachedView?.showLoading(true)
        // Completion is held 1000 ms so the splash stays visible, but by default RxJava's delay
        // passes errors through at once.
        resetParticipantsUseCase.ensureParticipantsExist()
            .delay(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { attachedView?.showLoading(false) }
            .subscribeBy(
                onError = {
                    Timber.e(it, "Error checking body participants")
                    // The talks work without the seeded members, so a failed check still leaves
                    // the splash.
                    attachedView?.navigateToMain()
                },
                onComplete = { attachedView?.navigateToMain() }
            )
            .disposeOnDetach()
    }
}
