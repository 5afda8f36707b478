/*
 * Room queries and writes for talks in TALK_TABLE and their quotes in talkUnit, mostly returned as
 * RxJava types that run on subscription. No foreign key links the tables, so removing a talk and
 * its quotes takes both delete calls.
 */
package pro.apki.govoroon.talk.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Maybe
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface TalkDao {
    /**
     * With no matching row, Room's Single fails with an error, whereas findByTalkId's Maybe just
     * completes empty.
     */
    @Query("SELECT * FROM TALK_TABLE WHERE COLUMN_TALK_ID = :talkId")
    fun getTalkByTalkId(talkId: String): Single<TalkEntity>

    /**
     * Rows whose participantId is null never match, as SQL equality with NULL is never true.
     */
    @Query("SELECT * FROM  talkUnit WHERE participantId = :participantId")
    fun getQuotesByParticipantId(participantId: Int): Single<List<QuoteEntity>>

    @Query("SELECT * FROM talkUnit WHERE talkId = :talkId")
    fun getQuotesByTalkId(talkId: Int): List<QuoteEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertQuotes(quotes: List<QuoteEntity>): Completable

    /**
     * REPLACE overwrites a row with the same primary key, and the Single emits the inserted row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTalk(talk: TalkEntity): Single<Long>

    @Query("SELECT * FROM TALK_TABLE ORDER BY COLUMN_DATE")
    fun getAllOrderedByDate(): Single<List<TalkEntity>>

    @Query(

        """
        UPDATE TALK_TABLE 
        SET 
            COLUMN_TITLE = :title,
            COLUMN_AGE = :age,
            COLUMN_DATE = :date,
            COLUMN_PHOTO_URI = :photoUri,
            COLUMN_EMOJI = :emoji,
            COLUMN_SHOW_AGE_PARTICIPANT = :showAgeId,
            COLUMN_STYLE_ID = :styleId
        WHERE COLUMN_TALK_ID = :talkId
    """
    )
    /**
     * Overwrites every listed column, storing null for a null age, photoUri or showAgeId, in each
     * row with this string talk id.
     */
    fun updateTalk(
        talkId: String,
        title: String,
        age: String?,
        date: Long,
        photoUri: String?,
        emoji: String,
        showAgeId: Int?,
        styleId: String
    ): Completable

    @Query("""
        UPDATE TALK_TABLE
        SET COLUMN_SHOW_AGE_PARTICIPANT = :participantId
        WHERE COLUMN_TALK_ID = :talkId
    """)
    /**
     * Returns nothing, so it runs synchronously on the calling thread.
     */
    fun updateShowAgeParticipant(talkId: String, participantId: Int?)


    @Query("SELECT * FROM TALK_TABLE ORDER BY COLUMN_DATE DESC LIMIT 1")
    fun getLatestTalk(): Maybe<TalkEntity>

    @Query("""
        UPDATE TALK_TABLE 
        SET 
            COLUMN_STYLE_ID = :styleId,
            COLUMN_TALK_ID = :talkId
        WHERE COLUMN_ID = :id
    """)
    /**
     * Matches on the numeric primary key and rewrites the row's string talk id as well as its
     * style.
     */
    fun updateStyle(id: Int, talkId: String, styleId: String)

    /**
     * The parameter is compared with the numeric primary key COLUMN_ID, not with COLUMN_TALK_ID.
     */
    @Query("DELETE FROM TALK_TABLE WHERE COLUMN_ID = :talkId")
    fun deleteTalkById(talkId: Int): Completable

    @Query("DELETE FROM talkUnit WHERE talkId = :talkId")
    fun deleteQuotesByTalkId(talkId: Int): Completable

    @Query("SELECT * FROM TALK_TABLE WHERE COLUMN_TALK_ID = :talkId")
    fun findByTalkId(talkId: String): Maybe<TalkEntity>
}
