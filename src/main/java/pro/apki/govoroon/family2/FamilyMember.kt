/*
 * Holds one family member as a Parcelable value whose statusId, a Relation id, drives its display
 * name, generation and gender. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and the companion steps status ids through the consecutive Relation
 * ids 1 to 7.
 */
package pro.apki.govoroon.family2

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import pro.apki.govoroon.R

data class FamilyMember(
    val id: Int = 0,
    val name: String,
    val avatar: String,
    val statusId: Int,
    val dateOfBirth: Date?,
    private val defaultAfterDelete: Boolean = false
) : Parcelable {

    /**
     * Reads must stay in writeToParcel's order. The boolean arrives as an int, and any non-zero
     * value means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readSerializable() as Date?,
        parcel.readInt() != 0
    )

    val coloredAvatar: String get() =
        if (avatar.contains("_colored")) {
            avatar
        } else {
            if (!avatar.startsWith("R.drawable") && !avatar.startsWith("content://")) "${avatar}_colored"
            else avatar
        }

    val isDefaultAfterDelete: Boolean get() = defaultAfterDelete

    /**
     * Children show their own name and parents a fixed label, while grandparents get their name
     * inside a format string. Somebody and any unknown id fall back to the somebody string.
     */
    fun getDisplayName(context: Context): String {
        return when (statusId) {
            Relation.Daughter.id, Relation.Son.id -> {
                name
            }
            Relation.Mother.id -> {
                context.getString(R.string.mother)
            }
            Relation.Father.id -> {
                context.getString(R.string.father)
            }
            Relation.Grandmother.id -> {
                context.getString(R.string.grandmother_format, name)
            }
            Relation.Grandfather.id -> {
                context.getString(R.string.grandfather_format, name)
            }
            else -> {
                context.getString(R.string.somebody)
            }
        }
    }

    val generation: Generation
        get() = Generation.fromId(statusId)

    val gender: Gender
        get() = Gender.fromStatusId(statusId)

    val isChild: Boolean
        get() = generation == Generation.CHILD

    val isSomebody: Boolean
        get() = statusId == Relation.Somebody.id

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeInt(statusId)
        parcel.writeSerializable(dateOfBirth)
        parcel.writeInt(if (defaultAfterDelete) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FamilyMember> {
        override fun createFromParcel(parcel: Parcel): FamilyMember {
            return FamilyMember(parcel)
        }

        override fun newArray(size: Int): Array<FamilyMember?> {
            return arrayOfNulls(size)
        }

        /**
         * Cycles 1 through 6 by adding one, so 5 gives 6. Grandfather, Somebody and null restart
         * at Daughter.
         */
        fun nextStatusId(statusId: Int?): Int {
            return when {
                statusId == null -> Relation.Daughter.id
                statusId == Relation.Grandfather.id -> Relation.Daughter.id
                statusId == Relation.Somebody.id -> Relation.Daughter.id
                else -> statusId + 1
            }
        }

        /**
         * Any id other than Grandmother, Grandfather itself included, yields Grandmother.
         */
        fun oppositeStatusId(statusId: Int): Int {
            return if (statusId == Relation.Grandmother.id) Relation.Grandfather.id else Relation.Grandmother.id
        }

        /**
         * Keeps two separate cycles: Daughter and Son alternate (1 to 2, 2 to 1), and parents go
         * 3, 4, 5, 6 and back to 3. Somebody and null start at Daughter.
         */
        fun nextParentStatusId(statusId: Int?): Int {
            return when {
                statusId == null -> Relation.Daughter.id
                statusId == Relation.Somebody.id -> Relation.Daughter.id
                statusId == Relation.Son.id -> Relation.Daughter.id
                statusId == Relation.Grandfather.id -> Relation.Mother.id
                else -> statusId + 1
            }
        }
    }

}
