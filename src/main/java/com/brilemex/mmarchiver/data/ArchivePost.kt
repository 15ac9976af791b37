/*
 * Room table row storing, for one channel, the id of the last archived post.
 */
package com.brilemex.mmarchiver.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ArchivePost(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val channelId: String,
    val lastArchivedPostId: String
)
