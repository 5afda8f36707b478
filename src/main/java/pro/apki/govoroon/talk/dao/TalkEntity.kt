/*
 * Room row of TALK_TABLE for one talk, with a numeric primary key and a separate string talk id
 * that the lookups match on. Leaving id at 0 lets Room generate a key on insert.
 */
package pro.apki.govoroon.talk.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "TALK_TABLE")
data class TalkEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "COLUMN_ID")
    val id: Int = 0,
    @ColumnInfo(name = "COLUMN_TALK_ID")
    val talkId: String,
    @ColumnInfo(name = "COLUMN_TITLE")
    val title: String,
    @ColumnInfo(name = "COLUMN_AGE")
    val age: String?,
    @ColumnInfo(name = "COLUMN_DATE")
    val date: Long,
    @ColumnInfo(name = "COLUMN_PHOTO_URI")
    val photoUri: String?,
    @ColumnInfo(name = "COLUMN_EMOJI")
    val emoji: String,
    @ColumnInfo(name = "COLUMN_SHOW_AGE_PARTICIPANT")
    val showAgeOfParticipantId: Int? = null,
    @ColumnInfo(name = "COLUMN_STYLE_ID")
    val styleId: String
)
