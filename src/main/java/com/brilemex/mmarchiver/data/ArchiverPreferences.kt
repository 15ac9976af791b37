/*
 * Snapshot of archiver settings in which every field is nullable and defaults to null, so any
 * value can be left unset.
 */
package com.brilemex.mmarchiver.data

data class ArchiverPreferences(
    val serverUrl: String? = null,
    val username: String? = null,
    val token: String? = null,
    val interval: Long? = null,
    val notify: Boolean? = null,
    val loginAttempts: Int? = null,
    val fileSearchAttempts: Int? = null,
    val fileDownloadAttempts: Int? = null
)
