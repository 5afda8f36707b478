/*
 * Declares the actions the talks screen sends to its presenter.
 */
package pro.apki.govoroon.talks.ui.main

import pro.apki.govoroon.mvp.Presenter

interface TalksPresenter : Presenter<TalksView> {
    fun loadTalks()

    fun markFirstLaunchDone()

    fun onAddClicked()
}
