package pro.apki.govoroon.mvp

import androidx.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the attached view and the subscriptions that end when the view detaches.
 */
abstract class BasePresenter<V : BaseView> : Presenter<V> {

    protected var view: V? = null
        private set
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

    protected fun addDisposable(disposable: Disposable) = disposable.disposeOnDetach()

    /**
     * clear() disposes the current subscriptions but keeps the CompositeDisposable usable, so a view
     * attached again (back from the back stack) can subscribe anew.
     */
    @CallSuper
    override fun detach() {
        view = null
        disposables.clear()
    }
}
