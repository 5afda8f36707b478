/*
 * Classifies a status id as CHILD when it lies in Daughter..Son (1..2), and as PARENT otherwise,
 * Somebody and unknown ids included.
 */
package pro.apki.govoroon.family2

import androidx.annotation.StringRes
import pro.apki.govoroon.R

enum class Generation(@StringRes val nameRes: Int) {
    CHILD(R.string.children),
    PARENT(R.string.parents);

    companion object {
        private val idRange = Relation.Daughter.id..Relation.Son.id
        fun all(): List<Generation> = listOf(CHILD, PARENT)
        fun fromId(id: Int): Generation = if (id in idRange) CHILD else PARENT
    }
}
