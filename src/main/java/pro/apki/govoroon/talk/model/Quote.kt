/*
 * Parcelable quote model with three handled kinds: QuoteWithoutAuthor, Child and Other. The
 * companion builds empty quotes for a talk. It also maps each kind to the numeric id that
 * QuoteMapper stores and reads back.
 */
package pro.apki.govoroon.talk.model

import android.os.Parcelable
import pro.apki.govoroon.family2.FamilyMember

sealed interface Quote: Parcelable {
    val quoteId: String
    var text: String

    /**
     * Returns a copy with the new text, keeping quoteId and the other fields. Any kind not listed
     * is returned unchanged.
     */
    fun withText(text: String): Quote {
        return when (this) {
            is Child -> copy(text = text)
            is Other -> copy(text = text)
            is QuoteWithoutAuthor -> copy(text = text)
            else -> this
        }
    }

    companion object {
        fun create(member: FamilyMember, talkId: Int): Quote {
            // member.isChild picks Child over Other, and both start with empty text.
            return if (member.isChild) Child(talkId = talkId, text = "", author = member)
            else Other(talkId = talkId, text = "", author = member)
        }

        fun createStory(talkId: Int): Quote {
            return QuoteWithoutAuthor(talkId = talkId, text = "")
        }

        // Numeric type id under which the quote is stored
        fun typeOf(quote: Quote): Int {
            return when (quote) {
                is QuoteWithoutAuthor -> 1
                is Child -> 2
                is Other -> 3
                else -> error("Unknown type: $quote")
            }
        }
    }
}
