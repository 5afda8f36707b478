package pro.apki.govoroon.common.widgets

import android.text.InputFilter
import android.text.Spanned

/**
 * Every character outside the allowed set is dropped, including spaces and punctuation.
 */
class CharacterFilter : InputFilter {

    // Letters, digits and other symbols (such as emoji) are allowed
    private fun isAllowed(char: Char): Boolean {
        val type = Character.getType(char)
        // Emoji outside the BMP are surrogate pairs whose halves are type SURROGATE.
        return char.isLetterOrDigit() || type == Character.OTHER_SYMBOL.toInt() || type == Character.SURROGATE.toInt()
    }

    /**
     * Iterates the whole source, not just start until end, so the returned text can contain
     * characters outside the edited range.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        val builder = StringBuilder()
        for (i in 0 until source.length) {
            val char = source[i]
            if (isAllowed(char)) builder.append(char)
        }
        return builder
    }
}
