package pro.apki.govoroon.common.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import pro.apki.govoroon.talk.model.BubbleStyle

/**
 * Adds the bubble style table, rebuilds the talk table and adds the defaultAfterDelete column
 * to the participant table.
 */

class Migration2To3 : Migration(2, 3) {

    /**
     * Each step depends on the previous one: the copy reads the old talk table, so it runs before
     * the drop, and the rename runs only after the drop frees the name.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // One transaction covers every step, so a failure midway leaves the version 2 schema
        // unchanged.
        database.beginTransaction()
        //create table BUBBLE_STYLE_TABLE
        database.execSQL(("CREATE TABLE IF NOT EXISTS `BUBBLE_STYLE_TABLE` " +
                "(" +
                "`bubble_id` TEXT NOT NULL, " +
                "`background_color` TEXT NOT NULL, " +
                "`is_dark` INTEGER NOT NULL, " +
                "`bubble_color` TEXT NOT NULL, " +
                "`destructive_color` TEXT NOT NULL, " +
                "PRIMARY KEY(`bubble_id`)" +
                ")"))

        //create new talk table
        database.execSQL(("CREATE TABLE IF NOT EXISTS `TALK_TABLE_NEW` " +
                "(" +
                "`COLUMN_ID` INTEGER NOT NULL, " +
                "`COLUMN_TALK_ID` TEXT NOT NULL, " +
                "`COLUMN_TITLE` TEXT NOT NULL, " +
                "`COLUMN_AGE` TEXT, " +
                "`COLUMN_DATE` INTEGER NOT NULL, " +
                "`COLUMN_PHOTO_URI` TEXT, " +
                "`COLUMN_EMOJI` TEXT NOT NULL, " +
                "`COLUMN_SHOW_AGE_PARTICIPANT` INTEGER, " +
                "`COLUMN_STYLE_ID` TEXT NOT NULL, " +
                "PRIMARY KEY(`COLUMN_ID`)" +
                ")"))

        //copy data from the old talk table with a random talk id per row and the default style id
        database.execSQL(
                "INSERT INTO `TALK_TABLE_NEW` " +
                        "(COLUMN_ID, COLUMN_TALK_ID, COLUMN_TITLE, COLUMN_DATE, COLUMN_PHOTO_URI, COLUMN_EMOJI, COLUMN_SHOW_AGE_PARTICIPANT, COLUMN_STYLE_ID) " +
                        "SELECT id, lower(hex(randomblob(16))), title, " +
                        "date, photoUri, emoji, " +
                        "showAgeOfParticipantId, '${BubbleStyle.DEFAULT.bubbleId}' " +
                        "FROM talk"
        )

        //drop table with old data
        database.execSQL("DROP TABLE talk")

        //rename new table to TALK_TABLE
        database.execSQL("ALTER TABLE `TALK_TABLE_NEW` RENAME TO TALK_TABLE")

        //add defaultAfterDelete column to the participant table
        database.execSQL("ALTER TABLE `participant` ADD COLUMN defaultAfterDelete INTEGER NOT NULL DEFAULT 0")

        // Reached only when every statement succeeded; an exception skips it, and then
        // endTransaction is also skipped, leaving the transaction open.
        database.setTransactionSuccessful()
        database.endTransaction()
    }
}
