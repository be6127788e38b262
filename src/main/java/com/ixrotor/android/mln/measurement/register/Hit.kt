/*
 * Room row for one stored hit, holding its query parameter string, a random UUID key and the
 * creation time in epoch milliseconds.
 */
package com.ixrotor.android.mln.measurement.register

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "hit")
data class Hit(
    @ColumnInfo(name = "query_params")
    val queryParams: String,
    @PrimaryKey @ColumnInfo(name = "id")
    val id: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "query_time")
    val queryTime: Long = System.currentTimeMillis()
)
