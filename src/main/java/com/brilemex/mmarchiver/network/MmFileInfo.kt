/*
 * Holds one file's metadata decoded from JSON by kotlinx.serialization, where SerialName maps
 * snake_case keys such as create_at onto camelCase properties.
 */
package com.brilemex.mmarchiver.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so each key must be present or decoding fails.
 */
@Serializable
data class MmFileInfo(
    val id: String,
    @SerialName("create_at") val createAt: Long,
    @SerialName("update_at") val updateAt: Long,
    @SerialName("delete_at") val deleteAt: Long,
    val name: String,
    val extension: String,
    val size: Int,
    @SerialName("mime_type") val mimeType: String
)
