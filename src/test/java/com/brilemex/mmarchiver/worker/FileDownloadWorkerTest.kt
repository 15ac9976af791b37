package com.brilemex.mmarchiver.worker

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import archive.ZipManager
import com.brilemex.mmarchiver.AppTestRule
import com.brilemex.mmarchiver.PASSWORD
import com.brilemex.mmarchiver.USERNAME
import com.brilemex.mmarchiver.data.ArchiveFile
import com.brilemex.mmarchiver.startStandIn
import com.brilemex.mmarchiver.zipOf
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipException
import kotlinx.coroutines.runBlocking
import mmstub.MmStandInServer
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileDownloadWorkerTest {
    @get:Rule
    val appRule = AppTestRule()

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: MmStandInServer
    private val app get() = appRule.app
    private val container get() = app.container

    @Before
    fun setUp() {
        server = startStandIn(tmp.newFolder("data"), mapOf(
            "team1/town-square/notes.txt" to "hello".toByteArray(),
            "team1/off-topic/pack.zip" to zipOf("a.txt" to "A", "sub/b.txt" to "B")
        ))
        runBlocking {
            container.mmServerRepository.initialize(server.url())
            container.mmServerRepository.login(USERNAME, PASSWORD)
        }
        container.notificationsRepository.setNotify(true)
    }

    @After
    fun tearDown() = server.stop()

    private fun run(type: Class<out ListenableWorker>, input: Data = Data.EMPTY): ListenableWorker.Result =
        TestListenableWorkerBuilder.from(app, type)
            .setWorkerFactory(ArchiverWorkerFactory(container))
            .setInputData(input)
            .build()
            .startWork().get()

    private fun archives() = listOfNotNull(app.getExternalFilesDir(null), app.filesDir).distinct()
        .flatMap { it.listFiles()!!.filter { file -> file.name.endsWith(".tar.xz") } }

    /** Entry name to content ("" for a folder) of a .tar.xz file. */
    private fun entries(archive: File): Map<String, String> {
        val entries = LinkedHashMap<String, String>()
        TarArchiveInputStream(XZCompressorInputStream(archive.inputStream())).use { tar ->
            var entry = tar.nextEntry
            while (entry != null) {
                entries[entry.name.trimEnd('/')] = if (entry.isDirectory) "" else tar.readBytes().decodeToString()
                entry = tar.nextEntry
            }
        }
        return entries
    }

    private fun files() = runBlocking { container.archiveRepository.getAllFiles() }

    private fun notificationTexts() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }

    @Test
    fun downloadsAndArchivesEachPendingFile() {
        assertEquals(ListenableWorker.Result.success(), run(FileSearchWorker::class.java))
        assertEquals(ListenableWorker.Result.success(), run(FileDownloadWorker::class.java))

        val archives = archives().associateBy { it.name.substringBeforeLast("-") }
        assertEquals(setOf("notes.txt", "pack.zip"), archives.keys)
        assertEquals(mapOf("download/notes.txt" to "hello"), entries(archives.getValue("notes.txt")))
        assertEquals(mapOf("pack.zip" to "", "pack.zip/a.txt" to "A", "pack.zip/sub/b.txt" to "B"),
            entries(archives.getValue("pack.zip")))
        assertFalse(File(app.cacheDir, "pack.zip").exists())

        for (file in files()) {
            assertTrue(file.archived)
            assertEquals("${file.name}-${file.archivedAt}.tar.xz", archives.getValue(file.name).name)
        }
        assertEquals(setOf("Archived file notes.txt", "Archived file pack.zip"), notificationTexts().toSet())
    }

    @Test
    fun missingFilesAreDroppedAndServerFailuresCounted() = runBlocking {
        val previousError = workDataOf(WorkerParams.ERROR.toString() to "LOGIN_FAILED")
        assertEquals(ListenableWorker.Result.success(previousError), run(FileDownloadWorker::class.java, previousError))

        run(FileSearchWorker::class.java)
        val gone = ArchiveFile(fileId = "no-such-file", name = "gone.txt", extension = "txt", size = 1, mimeType = "text/plain")
        container.archiveRepository.insertFile(gone)
        // A file the server no longer has is dropped; the others are archived and the run succeeds.
        assertEquals(ListenableWorker.Result.success(), run(FileDownloadWorker::class.java))
        assertEquals(listOf(true, true), files().map { it.archived })
        assertEquals(null, container.preferencesRepository.getFileDownloadAttempts())

        container.archiveRepository.insertFile(gone.copy(fileId = "later"))
        server.stop()
        val result = run(FileDownloadWorker::class.java)
        assertEquals(ListenableWorker.Result.success(workDataOf(WorkerParams.ERROR.toString() to "CONNECTION_FAILED")), result)
        assertEquals(1, container.preferencesRepository.getFileDownloadAttempts())
        assertEquals(1, container.archiveRepository.getFilesToDownload().size)
    }

    @Test
    fun archiveRefusesEscapingZipEntriesAndMissingFilesAndKeepsAddedFolders() {
        val work = tmp.newFolder("work")
        val manager = ZipManager(work.path, JSONObject()) { error("no library is configured") }
        val evil = tmp.newFile("evil.zip").apply { writeBytes(zipOf("../outside.txt" to "x")) }

        assertThrows(ZipException::class.java) { manager.zipFile(File(tmp.root, "evil").path).addFile(evil) }
        assertFalse(File(work, "outside.txt").exists())
        assertThrows(FileNotFoundException::class.java) { manager.zipFile(File(tmp.root, "none").path).addFile(File(tmp.root, "none.txt")) }

        val folder = tmp.newFolder("folder").apply { File(this, "kept.txt").writeText("kept") }
        manager.zipFile(File(tmp.root, "folder").path).addFile(folder).write()
        assertTrue(File(folder, "kept.txt").exists())
    }
}
