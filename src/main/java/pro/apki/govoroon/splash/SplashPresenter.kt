/*
 * Presenter contract the splash fragment uses to start its startup work.
 */
package pro.apki.govoroon.splash

import pro.apki.govoroon.mvp.Presenter

interface SplashPresenter : Presenter<SplashView> {
    fun startSplash()
}
