/*
 * Declares the Room database holding four entity tables at schema version 3; Room generates the
 * participant and style DAOs, while the talk DAO is built by hand over this same database
 * instance.
 */
package pro.apki.govoroon.common.db

import androidx.room.Database
import androidx.room.RoomDatabase
import pro.apki.govoroon.data.member.MemberEntity
import pro.apki.govoroon.di.participant.ParticipantDao
import pro.apki.govoroon.styles.local.BubbleStyleDao
import pro.apki.govoroon.styles.local.BubbleStyleEntity
import pro.apki.govoroon.talk.dao.QuoteEntity
import pro.apki.govoroon.talk.dao.TalkDao
import pro.apki.govoroon.talk.dao.TalkDaoImpl
import pro.apki.govoroon.talk.dao.TalkEntity

@Database(
        entities = [MemberEntity::class,
            TalkEntity::class, BubbleStyleEntity::class, QuoteEntity::class],
        version = GovoroonDatabase.DATABASE_VERSION,
        exportSchema = false
)
abstract class GovoroonDatabase : RoomDatabase() {

    abstract fun participantDao(): ParticipantDao

    /**
     * Each call constructs a new TalkDaoImpl around this database rather than returning a cached
     * instance.
     */
    fun talkDao(): TalkDao = TalkDaoImpl(this)

    abstract fun styleDao(): BubbleStyleDao

    companion object {
        /**
         * Migration1To2 and Migration2To3 carry older schemas up to this value one step at a time.
         */
        const val DATABASE_VERSION = 3
    }
}
