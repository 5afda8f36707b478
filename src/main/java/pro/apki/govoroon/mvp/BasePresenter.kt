package pro.apki.govoroon.mvp

import androidx.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the attached view and the subscriptions that end when the view detaches.
 */
abstract class BasePresenter<V : BaseView> : Presenter<V> {

    private var view: V? = null
    protected val attachedView get() = view

    private val disposables = CompositeDisposable()

    @CallSuper
    override fun attach(view: V) {
        this.view = view
    }

    /**
     * Subscriptions registered here are disposed together in detach().
     */
    protected fun Disposable.disposeOnDetach() {
        disposables.add(this)
    }

    /**
     * dispose() leaves the CompositeDisposable unusable: later additions are disposed at once, so
     * subscriptions added after a detach never run on this presenter instance.
     */
    @CallSuper
    override fun detach() {
        view = null
        disposables.dispose()
    }
}
