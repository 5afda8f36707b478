/*
 * Room row for one bubble style, keyed by bubble_id so inserting an existing id through the
 * REPLACE insert overwrites that row; colors are kept as strings and is_dark as a boolean.
 */
package pro.apki.govoroon.styles.local

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "BUBBLE_STYLE_TABLE", primaryKeys = ["bubble_id"])
data class BubbleStyleEntity(
  @ColumnInfo(name = "bubble_id")
  val bubbleId: String,
  @ColumnInfo(name = "background_color")
  val backgroundColor: String,
  @ColumnInfo(name = "is_dark")
  val isDark: Boolean,
  @ColumnInfo(name = "bubble_color")
  val bubbleColor: String,
  @ColumnInfo(name = "destructive_color")
  val destructiveColor: String
)
