/*
 * Room DAO over the participant table, storing MemberEntity rows and exposing inserts, reads,
 * deletes and updates mostly as RxJava types, with two plain blocking lookups. Rows with statusId
 * 7 are the ones firstSomebody and observeFirstSomebody return, and
 * convertFamilyParticipantsToSomeBody moves a row into that status.
 */
package pro.apki.govoroon.di.participant

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import pro.apki.govoroon.data.member.MemberEntity

@Dao
interface ParticipantDao {

	/**
	 * REPLACE deletes any row with the same primary key before inserting, and the Completable
	 * finishes once the whole list is written.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insertAll(participants: List<MemberEntity>): Completable

	@Insert(onConflict  = OnConflictStrategy.REPLACE)
	fun insert(participant: MemberEntity): Single<Long>

	/**
	 * Re-emits the full list each time the table changes, while listAll returns one snapshot.
	 */
	@Query("SELECT * FROM participant")
	fun getAll(): Flowable<List<MemberEntity>>

	@Query("select * from participant")
	fun listAll(): Single<List<MemberEntity>>

	@Query("select * from participant where id = :participantId")
	fun findById(participantId: Int): Single<MemberEntity?>

	@Query("""
        SELECT * FROM participant
        WHERE id = :memberId
    """)
	/**
	 * Blocking call: by default Room throws if this runs on the main thread.
	 */
	fun getById(memberId: Int): MemberEntity?

	@Query("SELECT * FROM participant WHERE statusId = 7 LIMIT 1")
	fun firstSomebody(): MemberEntity?

	@Query("""
        DELETE FROM participant
        WHERE statusId = :statusId
    """)
	/**
	 * Removes every row with the given status in one statement.
	 */
	fun deleteByStatusId(statusId: Int): Completable

	@Query("delete from participant where id = :participantId")
	fun deleteById(participantId: Int): Completable

	/**
	 * Completes empty, without error, when no row has statusId 7.
	 */
	@Query("SELECT * FROM participant WHERE statusId = 7 LIMIT 1")
	fun observeFirstSomebody(): Maybe<MemberEntity>

	@Query("""
        UPDATE participant 
        SET defaultAfterDelete=1, statusId=7, name=:name, avatar = :avatar 
        WHERE id = :participantId
    """)
	/**
	 * The default avatar is stored as that literal text.
	 */
	fun convertFamilyParticipantsToSomeBody(participantId: Int, name: String, avatar: String = "R.drawable.ic_fox"): Completable

	@Query("""
        UPDATE participant
        SET 
            name = :name,
            avatar = :avatar,
            statusId = :statusId,
            dateOfBirth = :dateOfBirth,
            defaultAfterDelete = :defaultAfterDelete
        WHERE id = :memberId
    """)
	/**
	 * All five columns are overwritten, so a null dateOfBirth clears the stored value.
	 */
	fun updateMember(
		memberId: Int,
		name: String,
		avatar: String,
		statusId: Int,
		dateOfBirth: Long?,
		defaultAfterDelete: Boolean
	): Completable
}
