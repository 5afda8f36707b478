/*
 * Shows the splash screen. Once its view exists it asks the presenter to start, animates a
 * gradient while the presenter reports loading, and swaps itself for the talks list when told to
 * navigate. The presenter comes from Koin on first use, and it calls back through SplashView.
 */
package pro.apki.govoroon.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import androidx.core.view.isVisible
import kotlinx.android.synthetic.main.fragment_splash.*
import org.koin.android.ext.android.get
import pro.apki.govoroon.R
import pro.apki.govoroon.mvp.BaseFragment
import pro.apki.govoroon.utils.openScreen
import pro.apki.govoroon.talks.ui.main.TalksFragment

class SplashFragment : BaseFragment<SplashView, SplashPresenter>(), SplashView {

    /**
     * The lazy is unsynchronized, so it relies on being read from one thread, such as the main
     * thread that runs the lifecycle callbacks.
     */
    override val presenter: SplashPresenter by lazy(LazyThreadSafetyMode.NONE) {
        get<SplashPresenter>()
    }

    /**
     * With all four animation resources set to zero, the swap to the talks list has no transition.
     */
    override fun navigateToMain() {
        openScreen(
            TalksFragment.newInstance(),
            enterAnim = 0,
            exitAnim = 0,
            popEnterAnim = 0,
            popExitAnim = 0
        )
    }

    override fun showLoading(show: Boolean) {
        loadingGradient.isVisible = show
        // The translation follows a sine wave, so 100 cycles over 150000 ms make each swing to one
        // screen width, through the opposite side and back take 1.5 s.
        if (show) {
            // Sweeps the gradient back and forth across the screen while loading
            loadingGradient.animate()
                .translationX(resources.displayMetrics.widthPixels.toFloat())
                .setDuration(150000)
                .setInterpolator(CycleInterpolator(100f))
                .start()
        } else {
            // Cancelling leaves the gradient at its current offset, because translationX is not
            // reset.
            loadingGradient.animate().cancel()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.startSplash()
    }

    companion object {
        fun create(): SplashFragment {
            return SplashFragment()
        }
    }
}
