/*
 * Defines the twelve months as singletons with zero-based ids 0 to 11, the same numbering
 * java.util.Calendar uses, each paired with a string resource for its name. RelationResolver maps
 * ids back to these resources.
 */
package pro.apki.govoroon.family2

import androidx.annotation.StringRes
import pro.apki.govoroon.R

sealed class Month(val id: Int, @StringRes val nameRes: Int) {
    object January : Month(0, R.string.january)
    object February : Month(1, R.string.february)
    object March : Month(2, R.string.march)
    object April : Month(3, R.string.april)
    object May : Month(4, R.string.may)
    object June : Month(5, R.string.june)
    object July : Month(6, R.string.july)
    object August : Month(7, R.string.august)
    object September : Month(8, R.string.september)
    object October : Month(9, R.string.october)
    object November : Month(10, R.string.november)
    object December : Month(11, R.string.december)
}
