/*
 * Splits status ids into two genders: Daughter, Mother and Grandmother are female, and every other
 * id, Somebody included, is male.
 */
package pro.apki.govoroon.family2

enum class Gender() {
    MALE,
    FEMALE;

    companion object {
        private val femaleStatusIds = arrayOf(Relation.Daughter.id, Relation.Mother.id, Relation.Grandmother.id)
        fun fromStatusId(statusId: Int): Gender = if (statusId in femaleStatusIds) FEMALE else MALE
    }
}
