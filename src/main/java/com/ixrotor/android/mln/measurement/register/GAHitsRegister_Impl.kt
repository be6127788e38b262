/*
 * Room database and DAO for stored measurement hits, kept in one hit table keyed by id that holds
 * each query string and its time. The database creates the table on first open and hands out a
 * single HitDao_Impl, built on first use, whose queries run on the RoomDatabase it was given.
 */
package com.ixrotor.android.mln.measurement.register

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Written by hand in place of the code Room's annotation processor generates for GAHitsRegister
 * (the build runs no annotation processing); Room.databaseBuilder finds it by this name.
 */
@Suppress("ClassName")
class GAHitsRegister_Impl : GAHitsRegister() {
    /**
     * Built on first use and then shared, so every caller of hitDao gets the same instance.
     */
    private val hitDao by lazy { HitDao_Impl(this) }

    override fun hitDao(): HitDao = hitDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    // IF NOT EXISTS lets the create run again without failing. id is the primary
                    // key, so every hit needs its own id.
                    override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `hit` (`query_params` TEXT NOT NULL, `id` TEXT NOT NULL, " +
                            "`query_time` INTEGER NOT NULL, PRIMARY KEY(`id`))"
                    )

                    // Schema version 1 is the only one declared, so an upgrade leaves the table
                    // untouched.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, "hit")

    override fun clearAllTables() = openHelper.writableDatabase.execSQL("DELETE FROM `hit`")
}

/** HitDao over the register's table, with the queries HitDao declares. */
@Suppress("ClassName")
class HitDao_Impl(private val db: RoomDatabase) : HitDao {

    /**
     * Returns the oldest twenty by query_time, which the Dispatcher sends as one batch. Hits with
     * equal times come back in no set order.
     */
    override fun nextTwenty(): List<Hit> =
        db.query(SimpleSQLiteQuery("SELECT * FROM hit ORDER BY query_time ASC LIMIT 20")).use { cursor ->
            List(cursor.count) {
                cursor.moveToPosition(it)
                Hit(
                    cursor.getString(cursor.getColumnIndexOrThrow("query_params")),
                    cursor.getString(cursor.getColumnIndexOrThrow("id")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("query_time"))
                )
            }
        }

    override fun numberOfHits(): Int =
        db.query(SimpleSQLiteQuery("SELECT COUNT(*) FROM hit")).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    override fun insert(hit: Hit) {
        // The statement is compiled on each call. Inserting a hit whose id is already stored
        // breaks the primary key constraint and throws.
        db.compileStatement("INSERT INTO `hit` (`query_params`,`id`,`query_time`) VALUES (?,?,?)").apply {
            bindString(1, hit.queryParams)
            bindString(2, hit.id)
            bindLong(3, hit.queryTime)
        }.executeInsert()
    }

    override fun delete(hit: Hit) {
        // Deletes by id only, so an id that is not stored changes nothing.
        db.compileStatement("DELETE FROM `hit` WHERE `id` = ?").apply { bindString(1, hit.id) }.executeUpdateDelete()
    }
}
