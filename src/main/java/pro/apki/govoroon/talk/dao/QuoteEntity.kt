/*
 * Room row for one quote in the talkUnit table.
 */
package pro.apki.govoroon.talk.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "talkUnit")
data class QuoteEntity(
    val talkId: Int,
    val text: String,
    val typeId: Int,
    val participantId: Int?
) {
    /**
     * Declared outside the constructor, so equals and copy ignore it.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
