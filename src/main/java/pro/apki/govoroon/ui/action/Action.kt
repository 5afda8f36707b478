/*
 * Pairs a TextContainer label with an optional click callback, with value-style equality and
 * hashing over both fields.
 */
package pro.apki.govoroon.ui.action

class Action(val text: TextContainer, val onClickListener: (() -> Unit)? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Action) return false

        if (text != other.text) return false
        // Kotlin lambdas compare by identity, so actions built from separate lambdas differ even
        // when their text matches.
        if (onClickListener != other.onClickListener) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + (onClickListener?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Action(text=$text, onClickListener=$onClickListener)"
    }


}
