package com.brilemex.mmarchiver.ui.screen

import com.brilemex.mmarchiver.data.ArchiverError

/**
 * hien thi data cho ui
 */
data class MmArchiverUiState (
    val serverUrl: String = "",
    val serverUrlSet: Boolean = false,
    val serverUrlError: Boolean = false,
    val interval: String = "",
    val intervalSet: Boolean = false,
    val intervalError: Boolean = false,
    val notify: Boolean = true,
    val notifySet: Boolean = false,
    val notifyError: Boolean = false,
    val notificationsEnabled: Boolean = false,
    val username: String = "",
    val usernameSet: Boolean = false,
    val usernameError: Boolean = false,
    val password: String = "",
    val passwordSet: Boolean = false,
    val passwordError: Boolean = false,
    val needLogin: Boolean = true,
    val showLogin: Boolean = false,
    val error: ArchiverError = ArchiverError.NONE,
    val running: Boolean = false
)
