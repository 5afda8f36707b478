package pro.apki.govoroon.family

import pro.apki.govoroon.mvp.Presenter
import pro.apki.govoroon.family2.Generation

/**
 * Presenter for the family list screen.
 */
interface FamilyPresenter : Presenter<FamilyView> {
    fun selectMember(id: Int)
    fun loadFamily()
    /**
     * Invoked from the adapter's add button for a given generation.
     */
    fun addMember(generation: Generation)
}
