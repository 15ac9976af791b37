/*
 * Login body whose username is serialized as "login_id", while password keeps its own name.
 */
package com.brilemex.mmarchiver.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MmLoginRequest(
    @SerialName("login_id")
    val username:String,
    val password:String
)
