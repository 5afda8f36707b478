/*
 * Fragment base that binds a presenter to the view lifecycle, attaching itself once the view is
 * created and detaching once it is destroyed. The cast to V is unchecked, so each subclass must
 * itself implement V.
 */
package pro.apki.govoroon.mvp

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment<V : BaseView, out P : Presenter<V>>(@LayoutRes layoutId: Int = 0) :
        Fragment(layoutId), BaseView {

    protected abstract val presenter: P

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detach()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(this as V)
    }
}
