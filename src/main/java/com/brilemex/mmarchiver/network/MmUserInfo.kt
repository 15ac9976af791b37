/*
 * Serializable user record; both id and username must be present, non-null strings.
 */
package com.brilemex.mmarchiver.network

import kotlinx.serialization.Serializable

@Serializable
data class MmUserInfo(
    val id: String,
    val username: String
)
