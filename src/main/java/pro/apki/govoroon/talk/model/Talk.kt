/*
 * Parcelable model of one talk: its title, date or age label, style, participants and ordered
 * quotes. writeToParcel and TalkCreator must keep the same field order, because a Parcel is read
 * back by position. Participants and the optional showAgeOfParticipant go through FamilyMember's
 * own parcel methods. Quotes go through writeParcelable, so each concrete quote class is restored.
 * participantsFromQuotes and ageOrDate are derived on each access, not stored.
 */
package pro.apki.govoroon.talk.model

import android.os.Parcel
import android.os.Parcelable
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.utils.formatDate
import java.util.Date
import java.util.UUID

data class Talk(
    val talkId: String,
    val id: Int,
    val title: String,
    val date: Date,
    val age: String? = null,
    val photoUri: String?,
    val emoji: String,
    val participants: List<FamilyMember>,
    val quotes: MutableList<Quote>,
    val showAgeOfParticipant: FamilyMember?,
    val styleId: String,
): Parcelable {
    val participantsFromQuotes: List<FamilyMember>
        get() {
            // Only quotes implementing MutableQuote count, and authorless ones are skipped. A
            // member quoted twice appears once, matched by id, at their first quote's position.
            return quotes
                .filterIsInstance<MutableQuote>()
                .mapNotNull { it.author }
                .distinctBy { it.id }
        }

    val ageOrDate: String?
        get() = if (age.isNullOrEmpty()) date.formatDate() else age

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(talkId)
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeSerializable(date)
        dest.writeString(age)
        dest.writeString(photoUri)
        dest.writeString(emoji)
        with(dest) {
            // The count prefix tells TalkCreator how many FamilyMember records follow.
            writeInt(participants.size)
            for (participant in participants) {
                participant.writeToParcel(this, 0)
            }
        }

        with(dest) {
            writeInt(quotes.size)
            for (quote in quotes) {
                // writeParcelable records the concrete class, which readParcelable needs in order
                // to rebuild the right quote kind.
                writeParcelable(quote, flags)
            }
        }

        showAgeOfParticipant?.let {
            // A 1 or 0 flag tells the reader whether a FamilyMember follows.
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        dest.writeString(styleId)
    }

    class TalkCreator: Parcelable.Creator<Talk> {
        override fun createFromParcel(source: Parcel): Talk {
            val talkId = source.readString()!!
            val id = source.readInt()
            val title = source.readString()!!
            val date = source.readSerializable() as Date
            val age = source.readString()
            val photoUri = source.readString()
            val emoji = source.readString()!!

            val participantsCount = source.readInt()
            val participants = mutableListOf<FamilyMember>()
            // A count of 0 makes 1..0 an empty range, so no member is read.
            for (i in 1..participantsCount) {
                val familyMember = FamilyMember.CREATOR.createFromParcel(source)
                participants.add(familyMember)
            }

            val quotesCount = source.readInt()
            val quotes = mutableListOf<Quote>()
            for (i in 1..quotesCount) {
                val quote = source.readParcelable<Quote>(Talk::class.java.classLoader)!!
                quotes.add(quote)
            }

            val hasShowAgeOfParticipant = source.readInt() != 0
            val showAgeOfParticipant = if (hasShowAgeOfParticipant) {
                FamilyMember.CREATOR.createFromParcel(source)
            } else {
                null
            }

            val styleId = source.readString()!!

            return Talk(talkId, id, title, date, age, photoUri, emoji, participants, quotes, showAgeOfParticipant, styleId)
        }

        override fun newArray(size: Int): Array<Talk?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        fun create(styleId: String): Talk {
            val talkId = UUID.randomUUID().toString()
            return Talk(talkId, hashCode(), "", Date(), styleId = styleId, participants = mutableListOf(), quotes = mutableListOf(), showAgeOfParticipant = null, photoUri = null, emoji = "")
        }

        @Suppress("unused")
        @JvmField
        val CREATOR = TalkCreator()
    }
}
