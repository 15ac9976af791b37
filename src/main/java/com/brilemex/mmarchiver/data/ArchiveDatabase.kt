package com.brilemex.mmarchiver.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ArchivePost::class, ArchiveFile::class], version = 1, exportSchema = true)
abstract class ArchiveDatabase : RoomDatabase() {
    abstract fun archiveDao(): ArchiveDao

    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to threads that read INSTANCE
         * outside it.
         */
        @Volatile
        private var INSTANCE: ArchiveDatabase? = null

        fun getDatabase(context: Context): ArchiveDatabase {
            // if the INSTANCE is not null, then return it,
            // if it is, then create the database
            return INSTANCE ?: synchronized(this) {
                // checked again inside the lock, so a thread that waited here reuses the instance
                // built by the one before it
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context,
                    ArchiveDatabase::class.java,
                    "archive_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                // return instance
                instance
            }
        }
    }
}
