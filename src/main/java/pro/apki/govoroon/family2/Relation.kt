/*
 * Fixes the seven relation kinds with consecutive ids 1 to 7, a name resource and an avatar path.
 * FamilyMember's +1 stepping and Generation's id range depend on this order. Because each
 * avatarName starts with R.drawable, coloredAvatar returns it unchanged.
 */
package pro.apki.govoroon.family2

import androidx.annotation.StringRes
import pro.apki.govoroon.R

sealed class Relation(val id: Int, @StringRes val nameRes: Int, val avatarName: String) {

    object Daughter : Relation(1, R.string.daughter, "R.drawable.ic_daughter_colored")
    object Son : Relation(2, R.string.son, "R.drawable.ic_son_colored")
    object Mother : Relation(3, R.string.mother, "R.drawable.ic_mother_colored")
    object Father : Relation(4, R.string.father, "R.drawable.ic_father_colored")
    object Grandmother : Relation(5, R.string.grandmother, "R.drawable.ic_grandmother_colored")
    object Grandfather : Relation(6, R.string.grandfather, "R.drawable.ic_grandfather_colored")
    object Somebody : Relation(7, R.string.somebody, "R.drawable.ic_grandfather_colored")

}
