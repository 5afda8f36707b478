/*
 * Marks quote kinds that carry a FamilyMember author, which may be null.
 */
package pro.apki.govoroon.talk.model

import android.os.Parcelable
import pro.apki.govoroon.family2.FamilyMember

sealed interface MutableQuote : Parcelable {
    val author: FamilyMember?
}
