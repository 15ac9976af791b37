/*
 * Room table row holding one file's metadata plus its archive flag and time; Room assigns id when
 * left at 0.
 */
package com.brilemex.mmarchiver.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ArchiveFile(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fileId: String,
    val name: String,
    val extension: String,
    val size: Int,
    val mimeType: String,
    val archived: Boolean = false,
    val archivedAt: Long = 0
)
