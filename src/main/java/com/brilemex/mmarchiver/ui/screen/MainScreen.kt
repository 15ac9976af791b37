/*
 * Builds the archiver's main settings and control screen in Jetpack Compose, reading a single UI
 * state from MainScreenViewModel and sending each user action back through its update and save
 * methods. Text edits call an update method on every keystroke, and the matching save method runs
 * when the field loses focus or, for the interval, when Done is pressed. The start/stop button,
 * logout button, login bottom sheet and notification dialog are shown or hidden only by flags in
 * that state (running, needLogin, showLogin, notifyError), so the view model decides when each
 * appears. The text field, error line and status row take plain values and callbacks and keep no
 * state of their own.
 */
package com.brilemex.mmarchiver.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brilemex.mmarchiver.R
import com.brilemex.mmarchiver.data.ArchiverError
import com.brilemex.mmarchiver.ui.theme.MmArchiverTheme
import kotlinx.coroutines.launch

/**
 * Controlled single-line field: it shows whatever value the caller passes, so typed text only
 * appears once the caller feeds it back through onValueChanged. The container colour is the
 * surface colour whether the field is focused, unfocused or disabled.
 */
@Composable
fun CustomTextField(
    label: String, value: String, onValueChanged: (String) -> Unit,
    onFocusLost: (() -> Unit)? = null, enabled: Boolean = true, isError: Boolean = false,
    errorText: String = "", visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    trailingIcon: @Composable (() -> Unit)? = null
) {
    // onFocusLost runs on every focus event that reports the field as unfocused, so a save
    // callback can run more than once for one edit and must tolerate repeats. errorText is shown
    // only while isError is true, and with its default empty string an error shows no message.
    TextField(
        value = value, onValueChange = onValueChanged, label = { Text(label) }, enabled = enabled,
        isError = isError, visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        supportingText = { if (isError) Text(errorText) },
        modifier = Modifier.fillMaxWidth().onFocusChanged { state ->
            if (!state.isFocused) onFocusLost?.let { onFocusLost() }
        },
        trailingIcon = trailingIcon,
        singleLine = true,
        shape = MaterialTheme.shapes.large,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
            disabledContainerColor = MaterialTheme.colorScheme.surface
        ),
    )
}

/**
 * Maps each ArchiverError to its localized message and wraps it in the error_label format. For
 * example, CONNECTION_FAILED yields connection_failed_error inserted into error_label. The when
 * has no else branch, so a new enum constant will not compile until it is mapped here.
 */
@Composable
fun Error(error: ArchiverError) {
    Text(
        text = when (error) {
            ArchiverError.NONE -> ""
            ArchiverError.MISSING_PARAM -> stringResource(R.string.missing_param_error)
            ArchiverError.CONNECTION_FAILED -> stringResource(R.string.connection_failed_error)
            ArchiverError.API_EXCEPTION -> stringResource(R.string.server_response_error)
            ArchiverError.UNAUTHORIZED -> stringResource(R.string.unauthorized_error)
            ArchiverError.LOGIN_FAILED -> stringResource(R.string.login_failed_error)
            ArchiverError.GET_CHANNELS_FAILED -> stringResource(R.string.get_channel_error)
            ArchiverError.SEARCH_FILES_FAILED -> stringResource(R.string.file_search_error)
            ArchiverError.GET_FILE_FAILED -> stringResource(R.string.get_file_error)
            ArchiverError.FILE_DOWNLOAD_FAILED -> stringResource(R.string.file_download_error)
            ArchiverError.FILE_ARCHIVE_FAILED -> stringResource(R.string.file_archive_error)
            ArchiverError.UNKNOWN -> stringResource(R.string.unknown_failure)
        }.let {
            // NONE maps to an empty string, and this check keeps the bare label from showing. The
            // Text is still composed, but it shows nothing.
            if (it.isNotEmpty()) stringResource(R.string.error_label, it)
            else ""
        },
        color = MaterialTheme.colorScheme.error,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Modal login sheet. A swipe or outside tap calls updatedPasswordRequired(false), and Cancel does
 * the same once its hide animation finishes. OK hides the sheet only when startArchiver reports
 * success.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginBottomSheet(
    username: String, usernameError: Boolean, updateUsername: (String) -> Unit, saveUsername: () -> Unit,
    password: String, passwordError: Boolean, updatePassword: (String) -> Unit, savePassword: () -> Unit,
    enabled: Boolean, updatedPasswordRequired: (Boolean) -> Unit, startArchiver: () -> Boolean,
    modifier: Modifier = Modifier
) {
    // Skipping the partially expanded state makes the sheet open fully, so both fields and both
    // buttons are visible without dragging.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // hide() is a suspend call and needs this composition-bound scope. Leaving the composition
    // cancels any running hide.
    val scope = rememberCoroutineScope()

    ModalBottomSheet(
        onDismissRequest = { updatedPasswordRequired(false) }, sheetState = sheetState, modifier = modifier
    ) {
        Column(
            modifier = modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CustomTextField(
                label = stringResource(R.string.username_label), value = username,
                onValueChanged = updateUsername, onFocusLost = saveUsername, enabled = enabled,
                isError = usernameError, errorText = stringResource(R.string.username_error)
            )

            // The password transformation only masks the characters on screen. updatePassword and
            // savePassword still receive the plain text.
            CustomTextField(
                label = stringResource(R.string.password_label), value = password,
                onValueChanged = updatePassword, onFocusLost = savePassword, enabled = enabled,
                isError = passwordError, errorText = stringResource(R.string.password_error),
                visualTransformation = PasswordVisualTransformation()
            )

            Spacer(Modifier.padding(top = 32.dp))
            Row(
                modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // On a false result the sheet stays open, so the username and password error flags
                // from the state remain visible to the user.
                Button(
                    onClick = {
                        if (startArchiver()) scope.launch { sheetState.hide() }
                    },
                    modifier = modifier.weight(1f),
                    content = ComposableSingletons.MainScreenKt.okButtonLambda
                )
                Spacer(modifier.padding(start = 16.dp))
                Button(
                    onClick = {
                        scope.launch { sheetState.hide() }.invokeOnCompletion {
                            // This runs even if the hide coroutine is cancelled. The isVisible
                            // check then keeps the login flag set, so the sheet is not dropped
                            // from state while still on screen.
                            if (!sheetState.isVisible) updatedPasswordRequired(false)
                        }
                    },
                    modifier = modifier.weight(1f),
                    content = ComposableSingletons.MainScreenKt.cancelButtonLambda
                )
            }
        }
    }
}

/**
 * The view model comes from viewModel with its Factory, so it is scoped to the current
 * ViewModelStoreOwner and survives recomposition and configuration changes.
 */
@Composable
fun MainScreen(
    modifier: Modifier = Modifier, model: MainScreenViewModel = viewModel(factory = MainScreenViewModel.Factory)
) {
    // Collection pauses while the lifecycle is below STARTED. Reading .value here makes the whole
    // screen recompose on every new state.
    val uiState = model.uiState.collectAsStateWithLifecycle().value

    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Settings fields are disabled while the archiver runs, so their values cannot change
        // under a running job.
        CustomTextField(
            label = stringResource(R.string.server_url_label), value = uiState.serverUrl,
            onValueChanged = { model.updateServerUrl(it) }, onFocusLost = { model.saveServerUrl() },
            enabled = !uiState.running, isError = uiState.serverUrlError,
            errorText = stringResource(R.string.server_url_error)
        )
        // The controller can be null when no software keyboard is available, hence the safe call
        // below.
        val keyboardController = LocalSoftwareKeyboardController.current
        // Pressing Done does not move focus, so the focus-lost save would not fire. The onDone
        // handler therefore saves the interval itself before hiding the keyboard.
        CustomTextField(
            label = stringResource(R.string.poll_interval_label), value = uiState.interval,
            onValueChanged = { model.updateInterval(it) }, onFocusLost = { model.saveInterval() },
            enabled = !uiState.running, isError = uiState.intervalError,
            errorText = stringResource(R.string.interval_error),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                model.saveInterval()
                keyboardController?.hide()
            }),
            trailingIcon = ComposableSingletons.MainScreenKt.intervalUnitFieldLambda
        )

        // A switch has no focus-loss step, so each toggle calls updateNotify and then saveNotify
        // right away.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.show_notifications_label))
            Switch(
                checked = uiState.notify,
                onCheckedChange = {
                    model.updateNotify(it)
                    model.saveNotify()
                },
                modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.End),
                enabled = !uiState.running
            )
        }
        Spacer(Modifier.padding(top = 32.dp))

        // The error line sits above the status row and is empty while the error is NONE.
        Error(error = uiState.error)
        Status(running = uiState.running)
        Spacer(Modifier.padding(top = 8.dp))

        // A single button toggles between states, and its label follows running, reading stop
        // while running and start otherwise.
        Button(onClick = {
            if (uiState.running) model.stopArchiver()
            else model.startArchiver()
        }, modifier = Modifier.fillMaxWidth()) {
            Text(
                stringResource(if (uiState.running) R.string.stop else R.string.start),
                fontSize = 16.sp
            )
        }

        // Logout appears only when the state says no login is needed. It passes true to
        // stopArchiver, unlike the plain stop action.
        if (!uiState.needLogin) {
            Spacer(Modifier.padding(top = 8.dp))
            Button(
                onClick = { model.stopArchiver(true) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.onPrimary,
                    contentColor = MaterialTheme.colorScheme.primary
                ),
                border = BorderStroke(2.dp, MaterialTheme.colorScheme.primary),
                content = ComposableSingletons.MainScreenKt.logoutButtonLambda
            )
        }
    }

    // The sheet is placed outside the scrolling Column, so it overlays the screen rather than
    // scrolling with it.
    if (uiState.showLogin)
        LoginBottomSheet(
            username = uiState.username, usernameError = uiState.usernameError,
            updateUsername = { model.updateUsername(it) }, saveUsername = { model.saveUsername() },
            password = uiState.password, passwordError = uiState.passwordError,
            updatePassword = { model.updatePassword(it) }, savePassword = { model.savePassword() },
            enabled = !uiState.running,
            updatedPasswordRequired = { model.updateShowLogin(it) },
            startArchiver = { model.startArchiver() }
        )

    // Both the dialog's OK button and an outside dismissal turn notifications off and persist that
    // choice, the same path the switch uses when turned off.
    if (uiState.notifyError) NotificationAlertDialog(onDismiss = {
        model.updateNotify(false)
        model.saveNotify()
    })
}

/**
 * Preview entry that renders its content inside MmArchiverTheme so theme colours and shapes apply.
 */
@Composable
@Preview
fun MattermostArchiver() {
    MmArchiverTheme(content = ComposableSingletons.MainScreenKt.mainScreenPreviewLambda)
}

/**
 * BasicAlertDialog supplies no surface or buttons, so the Surface provides the shape and tonal
 * elevation and the TextButton provides the only button. The button and outside dismissal share
 * the same onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationAlertDialog(onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    BasicAlertDialog(onDismissRequest = onDismiss, modifier = modifier) {
        Surface(
            modifier = Modifier.wrapContentWidth().wrapContentHeight(),
            shape = MaterialTheme.shapes.large,
            tonalElevation = AlertDialogDefaults.TonalElevation
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(stringResource(R.string.notification_alert_msg))
                Spacer(Modifier.height(24.dp))
                TextButton(
                    onClick = onDismiss, modifier = Modifier.align(Alignment.End),
                    content = ComposableSingletons.MainScreenKt.okTextButtonLambda
                )
            }
        }
    }
}

/**
 * Centered status row. The state word uses the primary colour while running and the secondary
 * colour when stopped, so the two states differ in colour as well as text.
 */
@Composable
fun Status(running: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(R.string.status_label),
            color = MaterialTheme.colorScheme.primary, fontSize = 20.sp
        )
        Text(
            stringResource(if (running) R.string.running else R.string.stopped),
            modifier = Modifier.padding(start = 8.dp),
            color = if (running) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondary,
            fontSize = 20.sp, fontWeight = FontWeight.Bold
        )
    }
}
