/*
 * Room queries over the hit table that read the oldest hits in batches, count rows, and insert or
 * delete single hits.
 */
package com.ixrotor.android.mln.measurement.register

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface HitDao {
    /**
     * Returns fewer than twenty rows, or an empty list, when the table holds less.
     */
    @Query("SELECT * FROM hit ORDER BY query_time ASC LIMIT 20")
    fun nextTwenty(): List<Hit>

    @Query("SELECT COUNT(*) FROM hit")
    fun numberOfHits(): Int

    @Insert
    fun insert(hit: Hit)

    @Delete
    fun delete(hit: Hit)

}
