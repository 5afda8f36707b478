/*
 * Turns raw integer ids back into resources by matching them against the Relation and Month
 * singletons in a when, with one branch per object. Every lookup throws IllegalArgumentException
 * for an id with no matching object, so callers must pass ids from 1 to 7 for relations and 0 to
 * 11 for months.
 */
package pro.apki.govoroon.family2

import androidx.annotation.StringRes

object RelationResolver {

    /**
     * Returns the name resource of the Relation whose id matches, so 3 gives Mother's, while 0 or
     * 8 throw.
     */
    fun relationNameResFor(id: Int): Int {
        return when (id) {
            Relation.Daughter.id -> {
                Relation.Daughter.nameRes
            }
            Relation.Son.id -> {
                Relation.Son.nameRes
            }
            Relation.Mother.id -> {
                Relation.Mother.nameRes
            }
            Relation.Father.id -> {
                Relation.Father.nameRes
            }
            Relation.Grandmother.id -> {
                Relation.Grandmother.nameRes
            }
            Relation.Grandfather.id -> {
                Relation.Grandfather.nameRes
            }
            Relation.Somebody.id -> {
                Relation.Somebody.nameRes
            }
            else -> throw IllegalArgumentException("Cant recognize id $id")
        }
    }

    /**
     * Ids are zero-based, so 0 yields January and 11 yields December, while 12 or -1 throw.
     */
    fun monthNameResFor(id: Int): Int {
        return when (id) {
            Month.January.id -> Month.January.nameRes
            Month.February.id -> Month.February.nameRes
            Month.March.id -> Month.March.nameRes
            Month.April.id -> Month.April.nameRes
            Month.May.id -> Month.May.nameRes
            Month.June.id -> Month.June.nameRes
            Month.July.id -> Month.July.nameRes
            Month.August.id -> Month.August.nameRes
            Month.September.id -> Month.September.nameRes
            Month.October.id -> Month.October.nameRes
            Month.November.id -> Month.November.nameRes
            Month.December.id -> Month.December.nameRes
            else -> throw IllegalArgumentException("not recognized monthId $id")
        }
    }

    @StringRes
    fun relationStringResFor(id: Int): Int {
        return when (id) {
            Relation.Daughter.id -> Relation.Daughter.nameRes
            Relation.Son.id -> Relation.Son.nameRes
            Relation.Mother.id -> Relation.Mother.nameRes
            Relation.Father.id -> Relation.Father.nameRes
            Relation.Grandmother.id -> Relation.Grandmother.nameRes
            Relation.Grandfather.id -> Relation.Grandfather.nameRes
            Relation.Somebody.id -> Relation.Somebody.nameRes
            else -> throw IllegalArgumentException("Cant recognize id $id")
        }
    }

    /**
     * Returns the R.drawable path string stored on the matching Relation, so 2 gives
     * "R.drawable.ic_son_colored". These names already carry "_colored", so coloredAvatar keeps
     * them as they are.
     */
    fun avatarNameFor(id: Int): String {
        return when (id) {
            Relation.Daughter.id -> Relation.Daughter.avatarName
            Relation.Son.id -> Relation.Son.avatarName
            Relation.Mother.id -> Relation.Mother.avatarName
            Relation.Father.id -> Relation.Father.avatarName
            Relation.Grandmother.id -> Relation.Grandmother.avatarName
            Relation.Grandfather.id -> Relation.Grandfather.avatarName
            Relation.Somebody.id -> Relation.Somebody.avatarName
            else -> throw IllegalArgumentException("Cant recognize id $id")
        }
    }
}
