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
     * Only the edited range start until end of the source is filtered and returned.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        val builder = StringBuilder()
        for (i in start until end) {
            val char = source[i]
            if (isAllowed(char)) builder.append(char)
        }
        return builder
    }
}
