/*
 * Room database storing Hit rows, reached through one lazily built process-wide instance that
 * hands out the HitDao.
 */
package com.ixrotor.android.mln.measurement.register

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Hit::class], version = 1, exportSchema = false)
abstract class GAHitsRegister : RoomDatabase() {

    abstract fun hitDao(): HitDao

    companion object {

        // For Singleton instantiation
        @Volatile
        private var INSTANCE: GAHitsRegister? = null

        fun getInstance(context: Context): GAHitsRegister =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases; @Volatile makes the stored instance visible to other
                // threads.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        // Builds the Room database backing the hit register.
        private fun buildDatabase(context: Context): GAHitsRegister {
            // Uses the application context, so the cached singleton never keeps the caller's
            // context.
            return Room.databaseBuilder(context.applicationContext, GAHitsRegister::class.java, "GAHitsRegister.db")
                    .build()
        }
    }

}
