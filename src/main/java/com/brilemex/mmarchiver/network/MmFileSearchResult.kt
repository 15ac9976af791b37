/*
 * Decodes a search response in which order holds a list of strings and file_infos maps string keys
 * to MmFileInfo entries.
 */
package com.brilemex.mmarchiver.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MmFileSearchResult(
    val order: List<String>,
    @SerialName("file_infos") val fileInfos: Map<String, MmFileInfo>
)
