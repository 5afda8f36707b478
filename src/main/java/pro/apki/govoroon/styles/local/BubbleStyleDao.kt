/*
 * Room queries on the bubble style table, plus a wipe-and-refill that leaves exactly the rows of
 * the latest list it is given.
 */
package pro.apki.govoroon.styles.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.reactivex.Single

@Dao
interface BubbleStyleDao {
  @Query("SELECT * FROM BUBBLE_STYLE_TABLE WHERE bubble_id = :bubbleId")
  fun findByBubbleId(bubbleId: String): BubbleStyleEntity?

  @Query("SELECT * FROM BUBBLE_STYLE_TABLE LIMIT 1")
  fun getFirst(): Single<BubbleStyleEntity>

  @Query("SELECT * FROM BUBBLE_STYLE_TABLE")
  fun getAll(): Single<List<BubbleStyleEntity>>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertAll(entities: List<BubbleStyleEntity>)

  @Query("DELETE FROM BUBBLE_STYLE_TABLE")
  fun deleteAll()

  /**
   * Delete and insert commit as one transaction, so if the insert fails the old rows stay; an
   * empty list leaves the table empty.
   */
  @Transaction
  fun replaceAll(entities: List<BubbleStyleEntity>) {
    deleteAll()
    insertAll(entities)
  }
}
