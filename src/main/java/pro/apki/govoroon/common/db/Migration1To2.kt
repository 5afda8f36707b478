/*
 * Upgrades schema 1 to 2 by adding a nullable showAgeOfParticipantId column to talk, so existing
 * rows read NULL.
 */
package pro.apki.govoroon.common.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1To2 : Migration(1, 2) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.beginTransaction()
        database.execSQL("ALTER TABLE talk ADD COLUMN showAgeOfParticipantId INTEGER")
        database.setTransactionSuccessful()
        database.endTransaction()
    }
}
