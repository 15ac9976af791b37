/*
 * Keeps the main screen's editable form state and merges it with stored preferences, worker status
 * and the notifications-enabled flag into one UI state flow. On each emission the combine block
 * seeds fields from preferences until they are marked set, and refreshes the login need and worker
 * status. Update methods record user edits and clear the field's error. Save methods validate and
 * persist in background coroutines. startArchiver validates every field through validate and only
 * then starts the worker with the current values.
 */
package com.brilemex.mmarchiver.ui.screen

import android.text.TextUtils
import android.util.Log
import android.webkit.URLUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brilemex.mmarchiver.MmArchiverApplication
import com.brilemex.mmarchiver.data.ArchiverPreferences
import com.brilemex.mmarchiver.data.ArchiverStatus
import com.brilemex.mmarchiver.data.NotificationsRepository
import com.brilemex.mmarchiver.data.PreferencesRepository
import com.brilemex.mmarchiver.data.WorkerRepository
import com.brilemex.mmarchiver.data.WorkerRepositoryKt.DEFAULT_WORK_INTERVAL
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The view model class for the main screen
 *
 * @param preferencesRepository The instance of the preferences repository
 * @property uiState The stateflow backing the UI
 */
class MainScreenViewModel(
    private val preferencesRepository: PreferencesRepository,
    private val workerRepository: WorkerRepository,
    private val notificationsRepository: NotificationsRepository
) : ViewModel() {
    private val TAG = MainScreenViewModel::class.simpleName
    private val uiStateFlow: MutableStateFlow<MmArchiverUiState> = MutableStateFlow(
        MmArchiverUiState()
    )
    private val preferencesFlow = preferencesRepository.getPreferencesFlow()
    private val archiverStatusFlow = workerRepository.getStatusFlow()
    private val notificationsEnabledFlow = notificationsRepository.notificationsEnabled()

    /**
     * Any of the four flows re-runs this block, and the update calls inside change uiStateFlow,
     * which triggers another emission. The *Set guards stop stored preferences from overwriting
     * the user's edits after the first seed. The block returns the state it received, so its own
     * changes appear on the following emission. WhileSubscribed(5_000) keeps the upstream
     * collected for five seconds after the last subscriber leaves.
     */
    val uiState = combine(
        uiStateFlow, preferencesFlow, archiverStatusFlow, notificationsEnabledFlow
    ) {
        uiState: MmArchiverUiState, preferences: ArchiverPreferences, status, notificationsEnabled ->
        Log.d(TAG, "notifications enabled: $notificationsEnabled")
        if (uiState.notificationsEnabled != notificationsEnabled) {
            updateNotificationsEnabled(notificationsEnabled)
        }
        if (!uiState.serverUrlSet) {
            preferences.serverUrl?.apply {
                updateServerUrl(this)
            }
        }
        if (!uiState.intervalSet) {
            // The interval is always seeded, falling back to DEFAULT_WORK_INTERVAL when none is
            // stored, so intervalSet becomes true on the first emission.
            updateInterval((preferences.interval ?: DEFAULT_WORK_INTERVAL).toString())

        }
        if (!uiState.notifySet) {
            preferences.notify?.apply {
                updateNotify(this)
            }
        }

        if (!uiState.usernameSet) {
            preferences.username?.apply {
                updateUsername(this)
            }
        }
        if (preferences.token != null) {
            Log.d(TAG, "token is set")
        }
        // Unlike the guarded fields, needLogin is recomputed on every emission from whether a
        // token is stored.
        updateNeedLogin(preferences.token == null)

        Log.d(TAG, "status is $status")
        updateStatus(status)
        uiState
    }.stateIn(scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = uiStateFlow.value
    )


    private fun updateNeedLogin(needLogin: Boolean) {
        uiStateFlow.update { oldValue ->
            oldValue.copy(
                needLogin = needLogin
            )
        }
    }

    /**
     * The flag is stored first. If notifications turn off while notify is on, notify is forced off
     * and marked set, so a stored preference cannot switch it back on.
     */
    private fun updateNotificationsEnabled(notificationsEnabled: Boolean) {
        uiStateFlow.update { oldValue ->
            oldValue.copy(
                notificationsEnabled = notificationsEnabled
            )
        }
        if (!notificationsEnabled && uiStateFlow.value.notify) {
            uiStateFlow.update { oldValue ->
                oldValue.copy(
                    notify = false,
                    notifySet = true
                )
            }
        }
    }

    private fun updateStatus(status: ArchiverStatus) {
        uiStateFlow.update { oldValue ->
            oldValue.copy(
                error = status.error,
                running = status.running
            )
        }
    }

    /**
     * Every field is checked with force=true, so fields the user never edited are still validated.
     * The && short-circuits: a bad URL means the interval is not checked. When login is needed,
     * the first call with showLogin false returns false and sets showLogin true so the login
     * fields appear. A later call with a valid username and password returns true and hides them.
     */
    private fun validate(): Boolean {
        saveNotify()
        val valid = saveServerUrl(true) && saveInterval(true)
        return if (valid && uiStateFlow.value.needLogin) {
            val success = uiStateFlow.value.showLogin && saveUsername(true) && savePassword(true)
            updateShowLogin(!success)
            success
        } else {
            valid
        }
    }

    /**
     * The result is intervalSet && !intervalError, so a forced check on an unset field still
     * returns false. For example, "15" is saved as 15 and "0" sets intervalError. The save runs in
     * a coroutine, so the result does not wait for it.
     */
    fun saveInterval(force: Boolean = false): Boolean {
        if (uiStateFlow.value.intervalSet || force) {
            // Empty and non-digit text is rejected before toLongOrNull. Zero and numbers too long
            // for a Long are rejected as well, so only positive intervals are saved.
            if (uiStateFlow.value.interval.isNotEmpty() && TextUtils.isDigitsOnly(uiStateFlow.value.interval) && (uiStateFlow.value.interval.toLongOrNull() ?: 0) > 0) {
                val interval = uiStateFlow.value.interval
                viewModelScope.launch {
                    preferencesRepository.saveInterval(interval.toLong())
                }
            } else {
                uiStateFlow.update {
                    it.copy(
                        intervalError = true
                    )
                }
            }
        }
        return uiStateFlow.value.intervalSet && !uiStateFlow.value.intervalError
    }


    /**
     * notify is read before launching, so the coroutine writes the value from call time, first to
     * preferences and then to the notifications repository.
     */
    fun saveNotify() {
        val notify = uiStateFlow.value.notify
        viewModelScope.launch {
            preferencesRepository.saveNotify(notify)
            notificationsRepository.setNotify(notify)
        }
    }

    /**
     * Only validation happens here. The password is never written to preferences and reaches the
     * worker only through startArchiver. An empty or blank password sets passwordError.
     */
    fun savePassword(force: Boolean = false): Boolean {
        if (uiStateFlow.value.passwordSet || force) {
            if (uiStateFlow.value.password.isEmpty() || uiStateFlow.value.password.isBlank()) {
                uiStateFlow.update {
                    it.copy(
                        passwordError = true
                    )
                }
            }
        }
        return uiStateFlow.value.passwordSet && !uiStateFlow.value.passwordError
    }

    /**
     * Text that URLUtil.isValidUrl rejects sets serverUrlError. Otherwise the URL is saved
     * asynchronously.
     */
    fun saveServerUrl(force: Boolean = false): Boolean {
        if (uiStateFlow.value.serverUrlSet || force) {
            if (URLUtil.isValidUrl(uiStateFlow.value.serverUrl)) {
                val url = uiStateFlow.value.serverUrl
                viewModelScope.launch {
                    preferencesRepository.saveServerUrl(url)
                }
            } else {
                uiStateFlow.update {
                    it.copy(
                        serverUrlError = true
                    )
                }
            }
        }
        return uiStateFlow.value.serverUrlSet && !uiStateFlow.value.serverUrlError
    }

    /**
     * Same pattern as savePassword, except a username that is not blank is also persisted to
     * preferences.
     */
    fun saveUsername(force: Boolean = false): Boolean {
        if (uiStateFlow.value.usernameSet || force) {
            if (uiStateFlow.value.username.isEmpty() || uiStateFlow.value.username.isBlank()) {
                uiStateFlow.update {
                    it.copy(
                        usernameError = true
                    )
                }
            } else {
                val username = uiStateFlow.value.username
                viewModelScope.launch {
                    preferencesRepository.saveUsername(username)
                }
            }
        }
        return uiStateFlow.value.usernameSet && !uiStateFlow.value.usernameError
    }

    /**
     * The state is read after validate succeeds, so interval.toLong() has already passed
     * saveInterval's digit and positivity check. Username and password are passed even when no
     * login was needed.
     */
    fun startArchiver(): Boolean {
        val success = validate()
        if (success) {
            val state = uiStateFlow.value
            viewModelScope.launch {
                workerRepository.start(
                    state.serverUrl,
                    state.username,
                    state.password,
                    state.interval.toLong()
                )
            }
        }
        return success
    }

    /**
     * The logout flag is forwarded unchanged to the worker repository.
     */
    fun stopArchiver(logout: Boolean = false) {
        viewModelScope.launch {
            workerRepository.stop(logout)
        }
    }

    /**
     * Each update method marks its field as set and clears its error, so the next save checks the
     * new text again.
     */
    fun updateInterval(interval: String) {
        uiStateFlow.update {
            it.copy(
                interval = interval, intervalSet = true, intervalError = false
            )
        }
    }

    /**
     * notify becomes true only when notifications are enabled. Checking it while they are disabled
     * leaves notify false and sets notifyError instead.
     */
    fun updateNotify(isChecked: Boolean) {
        val notificationsEnabled = uiStateFlow.value.notificationsEnabled
        uiStateFlow.update {
            it.copy(
                notify = isChecked && notificationsEnabled,
                notifySet = true,
                notifyError = isChecked && !notificationsEnabled
            )
        }
    }

    fun updatePassword(password: String) {
        uiStateFlow.update {
            it.copy(
                password = password, passwordSet = true, passwordError = false
            )
        }
    }

    fun updateServerUrl(serverUrl: String) {
        uiStateFlow.update {
            it.copy(
                serverUrl = serverUrl, serverUrlSet = true, serverUrlError = false
            )
        }
    }

    /**
     * This only shows or hides the login fields. validate also sets it.
     */
    fun updateShowLogin(showLogin: Boolean) {
        uiStateFlow.update {
            it.copy(showLogin = showLogin)
        }
    }

    fun updateUsername(username: String) {
        uiStateFlow.update {
            it.copy(
                username = username, usernameSet = true, usernameError = false
            )
        }
    }


    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast requires the running application to be MmArchiverApplication. The three
                // repositories come from its container.
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MmArchiverApplication
                MainScreenViewModel(
                    application.container.preferencesRepository,
                    application.container.workerRepository,
                    application.container.notificationsRepository
                )
            }
        }
    }
}
