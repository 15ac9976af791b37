/*
 * Schedules and monitors background archiving through WorkManager under two unique work names.
 * start prunes finished work, resets worker state, initializes the server repository, then
 * registers a periodic orchestration request that carries the credentials and interval.
 * enqueueWork builds a serial chain of login, post-download, search and download requests under
 * the other name, replacing any earlier chain. getStatusFlow combines both names' WorkInfo flows
 * with getWorkerError into an ArchiverStatus. stop cancels both names and can also log out.
 */
package com.brilemex.mmarchiver.data

import android.util.Log
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.brilemex.mmarchiver.worker.FileDownloadWorker
import com.brilemex.mmarchiver.worker.FileSearchWorker
import com.brilemex.mmarchiver.worker.LoginWorker
import com.brilemex.mmarchiver.worker.OrchestrationWorker
import com.brilemex.mmarchiver.worker.PostDownloadWorker
import com.brilemex.mmarchiver.data.WorkerRepositoryKt.ARCHIVER_ORCHESTRATOR_NAME
import com.brilemex.mmarchiver.data.WorkerRepositoryKt.ARCHIVER_WORK_NAME
import com.brilemex.mmarchiver.data.WorkerRepositoryKt.WORK_INTERVAL_TO_MILLIS
import com.brilemex.mmarchiver.worker.WorkerParams
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class WorkerRepositoryImpl(
    private val workManager: WorkManager,
    private val preferencesRepository: PreferencesRepository,
    private val mmServerRepository: MmServerRepository,
) : WorkerRepository {
    private val TAG = WorkerRepositoryImpl::class.simpleName
    /**
     * Emits the WorkInfo of every request in the chain under ARCHIVER_WORK_NAME; getStatusFlow and
     * getWorkerError both read it.
     */
    private val workerInfosFlow: Flow<List<WorkInfo>> = workManager.getWorkInfosForUniqueWorkFlow(ARCHIVER_WORK_NAME)

    /**
     * Only the first entry is kept; it is null when nothing is registered under the orchestrator
     * name.
     */
    private val orchestratorInfoFlow: Flow<WorkInfo?> =
        workManager.getWorkInfosForUniqueWorkFlow(ARCHIVER_ORCHESTRATOR_NAME).map { workInfos: List<WorkInfo> -> workInfos.firstOrNull() }

    /**
     * Builds count rounds of four requests in a fixed order. Example: count 2 gives 8 requests,
     * and only the second login gets delayMillis. count must be at least 1, because an empty list
     * makes list.first() throw.
     */
    override fun enqueueWork(inputData: Data, delayMillis: Long, count: Int, initialDelayMillis: Long) {
        val list = ArrayList<OneTimeWorkRequest>()

        for (i in 0 until count) {
            list.add(
                OneTimeWorkRequest.Builder(LoginWorker::class.java)
                    .setInputData(inputData)
                    .setInitialDelay(if (i == 0) initialDelayMillis else delayMillis, TimeUnit.MILLISECONDS)
                    .build(),
            )

            list.add(
                OneTimeWorkRequest.Builder(PostDownloadWorker::class.java)
                    .build(),
            )

            list.add(
                OneTimeWorkRequest.Builder(FileSearchWorker::class.java)
                    .build(),
            )

            list.add(
                OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
                    .build(),
            )
        }

        val firstRequests = listOf(list.first())

        // chain the remaining requests one after another behind the first one
        var continuation = workManager.beginUniqueWork(ARCHIVER_WORK_NAME, ExistingWorkPolicy.REPLACE, firstRequests)
        // The head is skipped because it already started the chain. Each then() makes the next
        // request wait for the previous one.
        for (request in list.subList(1, list.size)) {
            continuation = continuation.then(request)
        }

        continuation.enqueue()

        Log.i(TAG, "enqueued ${list.size} background workers")
    }

    override fun getStatusFlow(): Flow<ArchiverStatus> {
        return combine(workerInfosFlow, orchestratorInfoFlow) { workerInfos: List<WorkInfo>, orchestrator: WorkInfo? ->
            val isWorkerActive = workerInfos.any { workerInfo ->
                workerInfo.state == WorkInfo.State.ENQUEUED ||
                        workerInfo.state == WorkInfo.State.RUNNING ||
                        workerInfo.state == WorkInfo.State.BLOCKED
            }
            // A periodic request sits in ENQUEUED between runs, so a scheduled orchestrator counts
            // as active even while idle.
            val isOrchestratorActive = if (orchestrator != null) {
                when (orchestrator.state) {
                    WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING -> {
                        true
                    }

                    else -> {
                        false
                    }
                }
            } else {
                // orchestrator not found
                false
            }

            // Queries workerInfosFlow again with first() instead of using the workerInfos list
            // passed to this lambda.
            val error = getWorkerError()

            // A recorded failure hides the scheduled orchestrator. The status then reads active
            // only while some chain request is still pending or running.
            ArchiverStatus(
                isWorkerActive || (isOrchestratorActive && error.isNone()),
                error
            )
        }
    }

    override suspend fun getWorkerError(): ArchiverError {
        return workerInfosFlow
            .map { workerInfos: List<WorkInfo> ->
                var error = ArchiverError.NONE

                // The first FAILED worker whose ERROR output parses to a real error wins.
                // Later ones are ignored, and NONE is returned if none match.
                for (workerInfo in workerInfos) {
                    if (workerInfo.state == WorkInfo.State.FAILED) {
                        // getString returns null when the worker wrote no ERROR key.
                        error = ArchiverError.fromString(
                            workerInfo.outputData.getString(WorkerParams.ERROR.toString())
                        )

                        if (!error.isNone())
                            break
                    }
                }

                error
            }
            .first()
    }

    /**
     * Order matters: old work is pruned and worker state reset before the server is initialized
     * and new work is scheduled.
     */
    override suspend fun start(server: String, username: String, password: String, intervalMinutes: Long) {
        // prune finished work
        workManager.pruneWork()

        LoginWorker.reset(preferencesRepository)
        FileSearchWorker.reset(preferencesRepository)
        FileDownloadWorker.reset(preferencesRepository)

        mmServerRepository.initialize(server)

        val inputData = workDataOf(
            WorkerParams.USERNAME.toString() to username,
            WorkerParams.PASSWORD.toString() to password,
            WorkerParams.INTERVAL.toString() to intervalMinutes
        )

        // The interval in minutes is converted with WORK_INTERVAL_TO_MILLIS and raised to
        // WorkManager's 15-minute minimum. The flex equals the period, so a run may fall anywhere
        // within it.
        val repeatInterval = maxOf(intervalMinutes * WORK_INTERVAL_TO_MILLIS, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS)
        val workRequest = PeriodicWorkRequest.Builder(
            OrchestrationWorker::class.java,
            repeatInterval, TimeUnit.MILLISECONDS,
            repeatInterval, TimeUnit.MILLISECONDS
        )
            .setInputData(inputData)
            .build()

        // CANCEL_AND_REENQUEUE replaces any existing orchestrator, so new credentials and a new
        // interval take effect.
        workManager.enqueueUniquePeriodicWork(ARCHIVER_ORCHESTRATOR_NAME, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, workRequest)

        Log.d(TAG, "archiver work enqueued")
    }

    override suspend fun stop(logout: Boolean) {
        Log.i(TAG, "stopping archiver work")

        // Both unique names are cancelled, and logout happens only when requested.
        workManager.cancelUniqueWork(ARCHIVER_WORK_NAME)
        workManager.cancelUniqueWork(ARCHIVER_ORCHESTRATOR_NAME)

        if (logout) {
            mmServerRepository.logout()
        }
    }
}
