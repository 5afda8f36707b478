/*
 * Callbacks the splash presenter uses to toggle loading and leave the splash.
 */
package pro.apki.govoroon.splash

import pro.apki.govoroon.mvp.BaseView

interface SplashView : BaseView {
    fun navigateToMain()
    fun showLoading(show: Boolean)
}
