/*
 * Holds one channel decoded from server JSON, mapping snake_case keys such as team_id onto the
 * Kotlin property names.
 */
package com.brilemex.mmarchiver.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MmChannelInfo(
    val id: String,
    val name: String,
    @SerialName("team_id")
    val teamId: String,
    @SerialName("last_post_at")
    val lastPostAt: Long,
    @SerialName("total_msg_count")
    val totalMessageCount: Int
)
