/*
 * Room row for the participant table: an id of 0 lets autoGenerate assign a key, and dateOfBirth
 * holds epoch milliseconds or null.
 */
package pro.apki.govoroon.data.member

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "participant")
data class MemberEntity(
        @PrimaryKey(autoGenerate = true)
        val id: Int = 0,
        val name: String,
        @ColumnInfo(name = "avatar") val avatar: String,
        val statusId: Int,
        val dateOfBirth: Long?,
        @ColumnInfo(name = "defaultAfterDelete") val defaultAfterDelete: Boolean = false)
