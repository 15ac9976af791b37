/*
 * Holds one search string, serialized under the JSON key "Terms".
 */
package com.brilemex.mmarchiver.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MmFilesSearchTerms(
    @SerialName("Terms")
    val terms: String
)
