/*
 * Looks up text by string resource ID without exposing a Context to callers.
 */
package pro.apki.govoroon.strings

import androidx.annotation.StringRes

interface StringProvider {

    fun getString(@StringRes id: Int): String
}
