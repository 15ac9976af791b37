/*
 * End-to-end test of the archiver. Before each test the rules reset the app and launch
 * MainActivity, and a local test server starts over a temporary data folder with one file in each
 * of two channels. start fills in the form and logs in, and await then polls for results that the
 * background workers produce. The main test checks the archives on disk, the database rows, the
 * notifications and stopping; the other test checks the login error.
 */
package com.brilemex.mmarchiver

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkInfo
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import mmstub.MmStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The archiver as a user runs it: the app's screen, WorkManager with the app's workers, and the
 * chat-server stand-in serving two channels.
 */
@RunWith(RobolectricTestRunner::class)
class EndToEndTest {
    /**
     * Order 0 runs first, so the app's singletons are reset before the compose rule at order 2
     * launches MainActivity.
     */
    @get:Rule(order = 0)
    val appRule = AppTestRule()

    @get:Rule(order = 1)
    val tmp = TemporaryFolder()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var server: MmStandInServer
    private val app get() = appRule.app

    @Before
    fun startServer() {
        // One channel offers a plain text file and the other a real zip holding a.txt with the
        // text "A".
        server = startStandIn(tmp.newFolder("data"), mapOf(
            "team1/town-square/notes.txt" to "hello".toByteArray(),
            "team1/off-topic/pack.zip" to zipOf("a.txt" to "A")
        ))
    }

    @After
    fun stopServer() = server.stop()

    /** Fills in the screen and the login sheet, starts, and lets the orchestrator's first period come. */
    private fun start(password: String) {
        compose.onNodeWithText("Server URL").performTextReplacement(server.url())
        compose.onNodeWithText("Poll interval").performTextReplacement("30")
        compose.onNodeWithText("Start").performClick()
        compose.onNodeWithText("Username").performTextReplacement(USERNAME)
        compose.onNodeWithText("Password").performTextReplacement(password)
        compose.onNodeWithText("OK").performClick()

        // singleOrNull keeps await polling until exactly one orchestrator work exists.
        val orchestrator = await { appRule.workManager.getWorkInfosForUniqueWork("mm_archiver_orchestrator").get().singleOrNull() }
        // The test driver marks the period delay as met, so the orchestrator runs now instead of
        // waiting out its period.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setPeriodDelayMet(orchestrator.id)
    }

    /** Waits for the workers, which run on their own threads, to give a value; Robolectric's clock stands still, so turns are counted. */
    private fun <T : Any> await(value: () -> T?): T {
        // 400 turns with a 50 ms sleep each give about 20 seconds before giving up.
        repeat(400) {
            compose.waitForIdle()
            // This return leaves await itself with the first non-null value.
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun archivesTheChannelsFilesAndStops() {
        // Notify is switched on so the worker's notifications are posted.
        app.container.notificationsRepository.setNotify(true)
        start(PASSWORD)

        // Two rows, one per served file, both archived.
        val files = await { runBlocking { app.container.archiveRepository.getAllFiles() }.takeIf { it.size == 2 && it.all { file -> file.archived } } }
        // Archives may land in the external files folder or the internal one. getExternalFilesDir
        // may return null, and distinct keeps a folder from being listed twice when both are the
        // same.
        val archives = listOfNotNull(app.getExternalFilesDir(null), app.filesDir).distinct().flatMap { it.list()!!.filter { name -> name.endsWith(".tar.xz") } }
        // Each archive is named after its row's name and archivedAt time.
        assertEquals(files.map { "${it.name}-${it.archivedAt}.tar.xz" }.sorted(), archives.sorted())
        await { compose.onAllNodesWithText("Running").fetchSemanticsNodes().singleOrNull() }
        // the worker marks a row archived before it posts that file's notification
        val notificationManager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        await { notificationManager.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }.toSet()
            .takeIf { it == setOf("Archived file notes.txt", "Archived file pack.zip") } }

        compose.onNodeWithText("Stop").performClick()
        await { compose.onAllNodesWithText("Stopped").fetchSemanticsNodes().singleOrNull() }
        // Stop must have cancelled the periodic orchestrator, not left it enqueued.
        assertEquals(WorkInfo.State.CANCELLED, appRule.workManager.getWorkInfosForUniqueWork("mm_archiver_orchestrator").get().single().state)
    }

    @Test
    fun showsTheLoginErrorAfterAWrongPassword() {
        // The test server accepts only PASSWORD for its account, so this login is refused.
        start("wrong")

        await { compose.onAllNodesWithText("Error: login failed, check the username and password").fetchSemanticsNodes().singleOrNull() }
        // A failed login leaves the archiver stopped.
        compose.onNodeWithText("Stopped").assertExists()
    }
}
