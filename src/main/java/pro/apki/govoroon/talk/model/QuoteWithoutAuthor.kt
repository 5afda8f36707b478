/*
 * Quote with no author, labelled Story in toString and built by Quote.createStory. It writes
 * quoteId, talkId and text to a Parcel in that order. StoryQuoteCreator reads them back in the
 * same order, so both sides must change together.
 */
package pro.apki.govoroon.talk.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class QuoteWithoutAuthor(
    override val quoteId: String = UUID.randomUUID().toString(),
    val talkId: Int,
    override var text: String,
) : Quote {
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Story(quoteId=$quoteId, talkId=$talkId, text=$text)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(quoteId)
        dest.writeInt(talkId)
        dest.writeString(text)
    }

    class StoryQuoteCreator: Parcelable.Creator<QuoteWithoutAuthor> {
        override fun createFromParcel(source: Parcel): QuoteWithoutAuthor {
            val quoteId = source.readString()!!
            val talkId = source.readInt()
            val text = source.readString()!!
            return QuoteWithoutAuthor(quoteId, talkId, text)
        }

        override fun newArray(size: Int): Array<QuoteWithoutAuthor?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = StoryQuoteCreator()
    }
}
