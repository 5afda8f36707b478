/*
 * Parcelable quote with mutable text and author; without a given quoteId, each instance gets a
 * fresh random UUID.
 */
package pro.apki.govoroon.talk.model

import java.util.UUID
import kotlinx.android.parcel.Parcelize
import pro.apki.govoroon.family2.FamilyMember

@Parcelize
data class Child(
    override val quoteId: String = UUID.randomUUID().toString(),
    val talkId: Int,
    override var text: String,
    override var author: FamilyMember? = null
) : Quote, MutableQuote
