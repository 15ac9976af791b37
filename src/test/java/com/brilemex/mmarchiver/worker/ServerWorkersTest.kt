package com.brilemex.mmarchiver.worker

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.brilemex.mmarchiver.AppTestRule
import com.brilemex.mmarchiver.PASSWORD
import com.brilemex.mmarchiver.USERNAME
import com.brilemex.mmarchiver.startStandIn
import com.brilemex.mmarchiver.data.ArchiveFile
import kotlinx.coroutines.runBlocking
import mmstub.MmStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest

/**
 * LoginWorker (J10) and FileSearchWorker (J11) against the chat-server stand-in, built through the app's
 * ArchiverWorkerFactory. The stand-in answers only calls that carry "Authorization: Bearer <token>" of a
 * live session, so every successful call after login here also shows J14.
 */
@RunWith(RobolectricTestRunner::class)
class ServerWorkersTest {
    @get:Rule val appRule = AppTestRule()
    @get:Rule val temp = TemporaryFolder()

    private lateinit var data: File
    private lateinit var server: MmStandInServer
    private val container get() = appRule.app.container

    @Before fun startServer() {
        data = temp.newFolder("data")
        server = startStandIn(data, mapOf(
            "team-a/general/notes.txt" to "hello".toByteArray(),
            "team-a/random/photos.zip" to "PK-not-really".toByteArray(),
            "team-b/general/plan.txt" to "same channel name, other team".toByteArray()
        ))
        connect(server.url())
    }

    @After fun stopServer() = server.stop()

    private fun put(path: String, text: String) = File(data, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /** What WorkerRepository.start does to point the API client at a server. */
    private fun connect(url: String) = runBlocking { container.mmServerRepository.initialize(url) }

    private inline fun <reified W : CoroutineWorker> run(vararg input: Pair<WorkerParams, String>): Result =
        runBlocking {
            TestListenableWorkerBuilder<W>(appRule.app)
                .setWorkerFactory(ArchiverWorkerFactory(container))
                .setInputData(workDataOf(*input.map { (k, v) -> k.toString() to v }.toTypedArray()))
                .build().doWork()
        }

    private fun login() = run<LoginWorker>(WorkerParams.USERNAME to USERNAME, WorkerParams.PASSWORD to PASSWORD)

    private fun error(name: String) = workDataOf(WorkerParams.ERROR.toString() to name)

    private fun token() = runBlocking { container.preferencesRepository.getToken() }

    private fun files() = runBlocking { container.archiveRepository.getAllFiles() }.map { it.copy(id = 0) }.sortedBy { it.name }

    /** The stand-in's file id: the first 26 hex chars of SHA-1("<team>/<channel>/<name>"). */
    private fun row(path: String, ext: String, mime: String): ArchiveFile {
        val id = MessageDigest.getInstance("SHA-1").digest(path.toByteArray()).joinToString("") { "%02x".format(it) }
        return ArchiveFile(0, id.take(26), path.substringAfterLast('/'), ext, File(data, path).length().toInt(), mime)
    }

    @Test fun loginStoresTheHeaderTokenAndAValidTokenSkipsTheNextLogin() {
        assertNull(token())
        assertEquals(Result.success(), login())
        val token = token()
        assertNotNull(token)
        // No credentials: only the status check with the stored token (users/me) can make this succeed.
        assertEquals(Result.success(), run<LoginWorker>())
        assertEquals(token, token())
    }

    @Test fun wrongPasswordAndMissingCredentialsFailWithoutRetry() {
        assertEquals(Result.failure(error("LOGIN_FAILED")),
            run<LoginWorker>(WorkerParams.USERNAME to USERNAME, WorkerParams.PASSWORD to "wrong"))
        assertEquals(Result.failure(error("MISSING_PARAM")), run<LoginWorker>(WorkerParams.USERNAME to USERNAME))
        assertNull(token())
        assertNull(runBlocking { container.preferencesRepository.getLoginAttempts() })
    }

    @Test fun noServerGivesConnectionFailedTwiceThenFailsOnTheThirdAttempt() {
        val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        connect("http://127.0.0.1:$closedPort/")
        val attempts = (1..3).map {
            run<LoginWorker>(WorkerParams.USERNAME to USERNAME, WorkerParams.PASSWORD to PASSWORD) to
                runBlocking { container.preferencesRepository.getLoginAttempts() }
        }
        val failed = error("CONNECTION_FAILED")
        assertEquals(listOf(Result.success(failed) to 1, Result.success(failed) to 2, Result.failure(failed) to 2), attempts)
    }

    @Test fun fileSearchInsertsARowPerFileNotYetKnown() {
        assertEquals(Result.success(), login())
        val first = listOf(
            row("team-a/general/notes.txt", "txt", "text/plain"),
            row("team-a/random/photos.zip", "zip", "application/zip"),
            row("team-b/general/plan.txt", "txt", "text/plain"))
        assertEquals(Result.success(), run<FileSearchWorker>())
        assertEquals(first.sortedBy { it.name }, files())

        put("team-b/general/later.zip", "new")
        assertEquals(Result.success(), run<FileSearchWorker>())
        assertEquals((first + row("team-b/general/later.zip", "zip", "application/zip")).sortedBy { it.name }, files())
    }

    @Test fun fileSearchWithASessionEndedByLogoutFailsUnauthorized() {
        assertEquals(Result.success(), login())
        val token = token()!!
        // The app's logout ends the session on the server: the old token is refused from then on.
        runBlocking {
            container.mmServerRepository.logout()
            container.preferencesRepository.saveToken(token)
        }

        assertEquals(Result.failure(error("UNAUTHORIZED")), run<FileSearchWorker>())
        assertEquals(emptyList<ArchiveFile>(), files())
    }
}
