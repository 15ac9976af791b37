/*
 * UI tests of MainActivity's screen. They cover server URL and interval checking and saving, the
 * notifications switch and its system-settings alert, the login sheet, and starting, stopping and
 * logging out of the archiver. Helpers find text fields by their label and poll with waitFor while
 * idling the main looper. Saved values are read straight from the preferences repository, the
 * DataStore and WorkManager, and relaunch recreates the activity in the same app to check what
 * persisted.
 */
package com.brilemex.mmarchiver.ui

import android.app.NotificationManager
import android.os.Looper
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import com.brilemex.mmarchiver.AppTestRule
import com.brilemex.mmarchiver.MainActivity
import com.brilemex.mmarchiver.data.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives MainActivity as a user would: jobs J2, J3, J4, J5 (the UI part), J7 and J8. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Runs before the compose rule launches the activity, so the activity starts with reset
     * singletons.
     */
    @get:Rule(order = 0)
    val appRule = AppTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val url = "http://127.0.0.1:1/"
    private val prefs get() = appRule.app.container.preferencesRepository
    /**
     * Unique work names of the periodic orchestrator and of the rounds it enqueues.
     */
    private val orchestrator = "mm_archiver_orchestrator"
    private val worker = "mm_archiver_worker"

    /**
     * Must match the alert's text exactly, since shown matches whole texts.
     */
    private val alert = "Notifications are turned off for this app in the system settings. " +
        "Turn them on there to get status notifications."

    /**
     * hasSetTextAction leaves out plain texts with the same words, so only the editable field with
     * that label matches.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())
    private fun type(label: String, text: String) = field(label).performTextReplacement(text)
    /**
     * A text field's node carries both its label and its value as text, so both must match the
     * same node.
     */
    private fun fieldShows(label: String, text: String) =
        compose.onAllNodes(hasText(label) and hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Counts matches instead of asserting, so it never throws when no node or several nodes match.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /** DataStore runs an edit's transform in the caller's context (main), so the main looper is idled too. */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(timeoutMillis = 5_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun waitShown(text: String) = waitFor { shown(text) }
    private fun works(name: String) = appRule.workManager.getWorkInfosForUniqueWork(name).get()
    /**
     * Reads the raw notify key; null means it was never written.
     */
    private fun storedNotify() = runBlocking { appRule.app.dataStore.data.first()[booleanPreferencesKey("notify")] }
    /**
     * True while any work under the name is enqueued, blocked or running.
     */
    private fun active(name: String) = works(name).any { !it.state.isFinished }

    /** Closes the activity and starts it again in the same app, so only what was stored survives. */
    private fun relaunch(): ActivityScenario<MainActivity> {
        // Closing destroys the activity. The caller must close the launched scenario, which the
        // tests do with use.
        compose.activityRule.scenario.close()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Start with a valid URL and no token, then log in through the sheet. */
    private fun startWithLogin(interval: String = "30") {
        type("Server URL", url)
        type("Poll interval", interval)
        click("Start")
        waitShown("Username")
        type("Username", "alice")
        type("Password", "secret")
        click("OK")
        // Stop replaces Start once the archiver runs.
        waitShown("Stop")
    }

    @Test
    fun invalidServerUrlShowsErrorOnStartAndOnFocusLoss() {
        // Pressing Start with the URL field empty must show the error and open no login sheet.
        click("Start")
        waitShown("Enter a valid server URL")
        assertTrue(!shown("Username"))

        type("Server URL", "not a url")
        // Typing hides the error, and the URL is checked again only when the field loses focus.
        assertTrue(!shown("Enter a valid server URL"))
        // Clicking another field moves focus away from the URL field.
        field("Poll interval").performClick()
        waitShown("Enter a valid server URL")
        // The invalid URL is never stored.
        assertNull(runBlocking { prefs.getServerUrl() })
    }

    @Test
    fun validServerUrlIsSavedOnFocusLossAndComesBack() {
        type("Server URL", url)
        field("Poll interval").performClick()
        // A valid URL is saved on focus loss, without pressing Start.
        waitFor { runBlocking { prefs.getServerUrl() } == url }
        assertTrue(!shown("Enter a valid server URL"))

        relaunch().use {
            // The field is filled again from the stored URL.
            waitFor { fieldShows("Server URL", url) }
        }
    }

    @Test
    fun emptyNonDigitZeroAndTooLongIntervalsShowError() {
        // Twenty nines exceed the 19-digit Long maximum of 9223372036854775807. An overflowing
        // value therefore counts as invalid, just like an empty value, a non-digit or zero.
        for (value in listOf("", "1a", "0", "99999999999999999999")) {
            type("Poll interval", value)
            // No error shows while typing; only the Done action checks the value.
            assertTrue(!shown("Enter a whole number of minutes above 0"))
            field("Poll interval").performImeAction()
            waitShown("Enter a whole number of minutes above 0")
        }
        // None of the four values was saved.
        assertNull(runBlocking { prefs.getInterval() })
    }

    @Test
    fun intervalDefaultsTo30AndDoneSavesIt() {
        // The field shows 30 while no interval is stored.
        waitFor { fieldShows("Poll interval", "30") }
        type("Poll interval", "45")
        field("Poll interval").performImeAction()
        // The interval is saved as a Long.
        waitFor { runBlocking { prefs.getInterval() } == 45L }

        relaunch().use { waitFor { fieldShows("Poll interval", "45") } }
    }

    @Test
    fun notificationsSwitchChoiceIsSaved() {
        // onNode needs exactly one match, and the notifications switch is the screen's only
        // toggleable node.
        val switch = compose.onNode(isToggleable())
        switch.assertIsOn().performClick()
        // Both the stored key and the repository's getNotify turn false.
        waitFor { storedNotify() == false }
        assertEquals(false, appRule.app.container.notificationsRepository.getNotify())

        switch.assertIsOff().performClick()
        waitFor { storedNotify() == true && appRule.app.container.notificationsRepository.getNotify() }
        switch.assertIsOn()
    }

    @Test
    fun switchingOnWhileSystemNotificationsAreOffShowsAlertAndOkTurnsItOff() {
        val switch = compose.onNode(isToggleable())
        switch.assertIsOn()
        // The shadow turns off the app's notifications in the system settings.
        shadowOf(appRule.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The view model polls the system setting every 500 ms and then forces the switch off.
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // The switch's state is read from its semantics.
            switch.fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState.Off
        }

        // Turning the switch on while the system setting is off shows the alert instead.
        switch.performClick()
        waitShown(alert)
        click("OK")
        waitFor { !shown(alert) }
        // The switch is still off after OK, and the off choice is then stored.
        switch.assertIsOff()
        waitFor { storedNotify() == false }
    }

    @Test
    fun startWithoutTokenOpensLoginSheetThatRequiresUsernameAndPassword() {
        type("Server URL", url)
        click("Start")
        waitShown("Username")
        // OK is pressed with both fields empty.
        click("OK")
        // The username error comes first; the password error shows only once a username is given.
        waitShown("Enter your username")

        type("Username", "alice")
        click("OK")
        waitShown("Enter your password")
        // The sheet stays open while input is missing, and nothing is enqueued.
        assertTrue(shown("Username"))
        assertTrue(works(orchestrator).isEmpty())
    }

    @Test
    fun validLoginStartsArchiverAndHidesSheet() {
        startWithLogin()
        waitFor { !shown("Username") }
        compose.onNodeWithText("Running").assertExists()

        val info = works(orchestrator).single()
        assertTrue(!info.state.isFinished)
        // The orchestrator's input is read from its stored WorkSpec, where the interval is kept as
        // a Long.
        val input = WorkManagerImpl.getInstance(appRule.app).workDatabase.workSpecDao()
            .getWorkSpec(info.id.toString())!!.input
        assertEquals("alice", input.getString("USERNAME"))
        assertEquals("secret", input.getString("PASSWORD"))
        assertEquals(30L, input.keyValueMap["INTERVAL"])
    }

    @Test
    fun cancelClosesLoginSheetAndEnqueuesNothing() {
        type("Server URL", url)
        click("Start")
        waitShown("Username")
        click("Cancel")
        waitFor { !shown("Username") }
        // Cancel closes the sheet without enqueuing anything and leaves the status at Stopped.
        assertTrue(works(orchestrator).isEmpty())
        compose.onNodeWithText("Stopped").assertExists()
    }

    @Test
    fun stopCancelsBothWorks() {
        // With a 5-minute interval the first round has a login due at once, as
        // WorkerRepositoryTest expects, so round work exists to cancel.
        startWithLogin(interval = "5")
        // Waits until the first round's work is enqueued.
        waitFor { active(worker) }
        click("Stop")
        waitFor { !active(orchestrator) && !active(worker) && shown("Stopped") }
        assertEquals(WorkInfo.State.CANCELLED, works(orchestrator).single().state)
        // Some round work must be CANCELLED; rounds that already finished keep their own state.
        assertTrue(works(worker).any { it.state == WorkInfo.State.CANCELLED })
        compose.onNodeWithText("Start").assertExists()
    }

    @Test
    fun logoutStopsDeletesTokenAndAsksForLoginAgain() {
        startWithLogin(interval = "5")
        // The first round's LoginWorker cannot reach the server and drops any token; store one after it.
        waitFor { works(worker).count { it.state.isFinished } == 4 && active(worker) }
        // A stored token brings up Logout.
        runBlocking { prefs.saveToken("token-1") }
        waitShown("Logout")

        // Logout sits below the fold of Robolectric's default small screen.
        compose.onNodeWithText("Logout").performScrollTo().performClick()
        // Logout deletes the token, stops both works and shows Stopped.
        waitFor { runBlocking { prefs.getToken() } == null && !shown("Logout") && shown("Stopped") }
        assertTrue(!active(orchestrator) && !active(worker))
        // With no token left, Start opens the login sheet again.
        click("Start")
        waitShown("Username")
    }
}
