/*
 * Tests WorkerRepository and the orchestrator on WorkManager's test setup. Starting resets the
 * attempt counters and enqueues the periodic orchestrator. One orchestrator run chains a login and
 * three more workers per round under the unique name mm_archiver_worker. Status follows the work
 * and the first worker error. Stored WorkSpecs are read straight from WorkManager's database to
 * check delays, periods and input.
 */
package com.brilemex.mmarchiver.data

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.brilemex.mmarchiver.AppTestRule
import com.brilemex.mmarchiver.worker.ArchiverWorkerFactory
import com.brilemex.mmarchiver.worker.LoginWorker
import com.brilemex.mmarchiver.worker.OrchestrationWorker
import com.brilemex.mmarchiver.worker.WorkerParams
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkerRepositoryTest {
    @get:Rule
    val appRule = AppTestRule()

    private val container get() = appRule.app.container
    private val repository get() = container.workerRepository
    /**
     * WorkInfo does not expose the initial delay, interval or input, so these are read from the
     * stored WorkSpec.
     */
    private val specs get() = WorkManagerImpl.getInstance(appRule.app).workDatabase.workSpecDao()

    private fun infos(name: String) = appRule.workManager.getWorkInfosForUniqueWork(name).get()

    /**
     * Only the flow's current value is taken.
     */
    private fun status() = runBlocking { repository.getStatusFlow().first() }

    /** Waits for the workers, which run on their own threads, to bring the condition about. */
    private fun <T> await(expected: T, actual: () -> T) {
        // Robolectric's clock stands still, so the wait is counted in turns of 50 ms
        for (turn in 1..200) {
            if (actual() == expected) break
            // Idles the main looper each turn so tasks posted to it run while the clock is paused.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // After 200 turns, about 10 seconds, this reports the last value if it still differs.
        assertEquals(expected, actual())
    }

    /** Runs the orchestrator as WorkManager would in its given run attempt. */
    private fun orchestrate(intervalMinutes: Long, runAttempt: Int) =
        TestListenableWorkerBuilder.from(appRule.app, OrchestrationWorker::class.java)
            .setWorkerFactory(ArchiverWorkerFactory(container))
            .setInputData(workDataOf(
                WorkerParams.USERNAME.toString() to "alice", WorkerParams.PASSWORD.toString() to "secret",
                WorkerParams.INTERVAL.toString() to intervalMinutes
            ))
            .setRunAttemptCount(runAttempt)
            .build().startWork().get()

    /** The initial delays of the rounds' login requests, in minutes. */
    private fun loginDelays() = infos("mm_archiver_worker").map { specs.getWorkSpec(it.id.toString())!! }
        .filter { it.workerClassName == LoginWorker::class.java.name }.map { it.initialDelay / 60_000 }.sorted()

    @Test
    fun startResetsAttemptsAndEnqueuesTheOrchestrator() = runBlocking {
        val preferences = container.preferencesRepository
        // Nonzero counters are saved so the test can see start clear them.
        preferences.saveLoginAttempts(2)
        preferences.saveFileSearchAttempts(3)
        preferences.saveFileDownloadAttempts(4)

        repository.start("http://127.0.0.1:1/", "alice", "secret", 5)

        // start clears all three counters to null, not to zero.
        assertNull(preferences.getLoginAttempts())
        assertNull(preferences.getFileSearchAttempts())
        assertNull(preferences.getFileDownloadAttempts())
        assertEquals("http://127.0.0.1:1/", container.mmServerRepository.getServerUrl())
        val spec = specs.getWorkSpec(infos("mm_archiver_orchestrator").single().id.toString())!!
        assertEquals(OrchestrationWorker::class.java.name, spec.workerClassName)
        // 5 minutes is below WorkManager's 15-minute floor; flex covers the whole period
        assertEquals(listOf(900_000L, 900_000L), listOf(spec.intervalDuration, spec.flexDuration))
        // The input keeps the requested 5 as a Long even though the period is raised to 15
        // minutes.
        assertEquals(mapOf("USERNAME" to "alice", "PASSWORD" to "secret", "INTERVAL" to 5L), spec.input.keyValueMap)
    }

    @Test
    fun orchestratorChainsFourWorkersPerRound() {
        orchestrate(30, 1)

        val states = infos("mm_archiver_worker").map { it.state }
        // Sorted in enum order, ENQUEUED comes before BLOCKED. Only the round's first worker can
        // run, and the three chained behind it wait.
        assertEquals(listOf(WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED, WorkInfo.State.BLOCKED, WorkInfo.State.BLOCKED), states.sorted())
        // the next quarter-hour run starts a round at the next multiple of 30 minutes: 15 minutes on
        assertEquals(listOf(15L), loginDelays())
    }

    @Test
    fun roundsFollowTheIntervalWithinAQuarterHour() {
        // With an interval of 5 in its first run attempt, the orchestrator enqueues three rounds
        // with one login each.
        orchestrate(5, 1)
        assertEquals(listOf(0L, 5L, 5L), loginDelays())
        // the first round, due at once, runs its four workers to the end before the next run replaces the rounds
        await(4) { infos("mm_archiver_worker").count { it.state.isFinished } }

        // The second run, attempt 2 with interval 7, is expected to leave only its own two rounds
        // under the unique name.
        orchestrate(7, 2)
        assertEquals(listOf(5L, 7L), loginDelays())
    }

    @Test
    fun statusFollowsTheWorkAndTheFirstWorkerError() = runBlocking {
        // Before any start, the archiver is not running and has no error.
        assertEquals(ArchiverStatus(false, ArchiverError.NONE), status())

        repository.start("http://127.0.0.1:1/", "alice", "secret", 30)
        // Running is reported as soon as start returns, before any worker has run.
        assertEquals(ArchiverStatus(true, ArchiverError.NONE), status())
        // the orchestrator's first run enqueues a round whose login finds no server: an error passed on, not a failure
        await(true) { infos("mm_archiver_worker").let { it.size == 4 && it.all { info -> info.state.isFinished } } }
        // Still no error after the whole round has finished.
        assertEquals(ArchiverStatus(true, ArchiverError.NONE), status())

        // a round whose login has no credentials fails with MISSING_PARAM, and the chain behind it fails too
        repository.enqueueWork(workDataOf(), 0, 1, 0)
        // The failure turns running off as well as setting the error, while the orchestrator is
        // still enqueued.
        await(ArchiverStatus(false, ArchiverError.MISSING_PARAM)) { status() }

        // the orchestrator's next run sees the error and stops the archiver
        val orchestrator = infos("mm_archiver_orchestrator").single()
        // Lets the periodic orchestrator run its next period at once.
        WorkManagerTestInitHelper.getTestDriver(appRule.app)!!.setPeriodDelayMet(orchestrator.id)
        await(WorkInfo.State.CANCELLED) { infos("mm_archiver_orchestrator").single().state }

        repository.stop(false)
        // Stopping an archiver whose orchestrator is already cancelled still leaves running false.
        assertEquals(false, status().running)
    }
}
