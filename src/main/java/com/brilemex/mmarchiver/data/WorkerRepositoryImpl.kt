package com.brilemex.mmarchiver.data

import A.o_2
import A2.h_2
import J3.G_2
import J3.g_2
import J3.i
import android.util.Log
import androidx.room.U_2
import androidx.work.impl.WorkDatabase
import com.brilemex.mmarchiver.worker.FileDownloadWorker
import com.brilemex.mmarchiver.worker.FileSearchWorker
import com.brilemex.mmarchiver.worker.LoginWorker
import com.brilemex.mmarchiver.worker.OrchestrationWorker
import com.brilemex.mmarchiver.worker.PostDownloadWorker
import com.brilemex.mmarchiver.worker.WorkerParams
import e2.B_2
import e2.C_2
import e2.D_2
import e2.E_2
import e2.J_2
import e2.L_2
import e2.M_2
import e2.j_2
import f2.n_2
import g3.F_2
import h3.k0
import h3.l0
import java.util.Collections
import java.util.concurrent.TimeUnit
import n2.q_2

class WorkerRepositoryImpl(
    private val workManager: M_2,
    private val preferencesRepository: PreferencesRepository,
    private val mmServerRepository: MmServerRepository,
) : WorkerRepository {
    private val TAG = WorkerRepositoryImpl::class.simpleName
    /**
     * Both flows watch the same unique names that enqueueWork and start use, so renaming one side
     * breaks status reporting.
     */
    private val workerInfosFlow: g_2 = workManager.b("mm_archiver_worker")

    /**
     * The orchestrator's list is reduced to one entry that may be null, which getStatusFlow treats
     * as inactive.
     */
    private val orchestratorInfoFlow: g_2 =
        workManager.b("mm_archiver_orchestrator").map { workInfos: List<L_2> -> workInfos.l0() }

    override fun enqueueWork(inputData: j_2, delayMillis: Long, count: Int, initialDelayMillis: Long) {
        val list = ArrayList<E_2>()

        // Each round adds four requests in a fixed order (login, post-download, search, download),
        // so list.size is 4 * count; count 3 gives 12. count must be at least 1.
        for (i in 0 until count) {
            list.add(
                D_2(0, LoginWorker::class.java)
                    .also { (it.b as q_2).e = inputData }
                    .also { workRequest ->
                        val delay = if (i == 0) initialDelayMillis else delayMillis
                        val workSpec = workRequest.b as q_2
                        workSpec.g = TimeUnit.MILLISECONDS.toMillis(delay)
                        // The delay must stay below Long.MAX_VALUE minus the current time, so
                        // adding it to now cannot overflow a Long.
                        require(Long.MAX_VALUE - System.currentTimeMillis() > workSpec.g) {
                            "The given initial delay is too large and will cause an overflow!"
                        }
                    }
                    .b() as E_2,
            )

            list.add(
                D_2(0, PostDownloadWorker::class.java)
                    .b() as E_2,
            )

            list.add(
                D_2(0, FileSearchWorker::class.java)
                    .b() as E_2,
            )

            list.add(
                D_2(0, FileDownloadWorker::class.java)
                    .b() as E_2,
            )
        }

        val firstRequests = h_2.P(list.k0())
        val workManagerImpl = workManager as f2.q_2
        require(firstRequests.isNotEmpty()) { "beginUniqueWork needs at least one OneTimeWorkRequest." }

        // chain the remaining requests one after another behind the first one
        var continuation = n_2(workManagerImpl, "mm_archiver_worker", 1, firstRequests, null)
        // Every request after the first gets the previous continuation as its only parent, so all
        // rounds run strictly one after another under the single unique name.
        for (request in list.subList(1, list.size)) {
            val work = Collections.singletonList(request)
            if (work.isEmpty()) {
                continue
            }
            continuation = n_2(continuation.a, continuation.b, 2, work, Collections.singletonList(continuation))
        }

        // Nothing is enqueued until the whole chain has been built.
        continuation.L()

        Log.i(TAG, "enqueued ${list.size} background workers")
    }

    override fun getStatusFlow(): g_2 {
        return G_2(workerInfosFlow, orchestratorInfoFlow) { workerInfos: List<L_2>, orchestrator: L_2? ->
            val isWorkerActive = workerInfos.any { workerInfo ->
                workerInfo.l == 1 ||
                        workerInfo.l == 2 ||
                        workerInfo.l == 5
            }
            val isOrchestratorActive = if (orchestrator != null) {
                when (r.i.e(orchestrator.l)) {
                    0, 1 -> {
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

            val error = getWorkerError()

            // Any active worker makes the archiver active. An active orchestrator counts only
            // while no worker has reported an error.
            ArchiverStatus(
                isWorkerActive || (isOrchestratorActive && error.isNone),
                error
            )
        }
    }

    override suspend fun getWorkerError(): ArchiverError {
        return workerInfosFlow
            .map { workerInfos: List<L_2> ->
                var error = ArchiverError.NONE

                // The first worker in state 4 whose ERROR output parses to a real error wins.
                // Later ones are ignored, and NONE is returned if none match.
                for (workerInfo in workerInfos) {
                    if (workerInfo.l == 4) {
                        error = ArchiverError.fromString(
                            workerInfo.c.b(WorkerParams.ERROR.toString())
                        )

                        if (!error.isNone)
                            break
                    }
                }

                error
            }
            .i()
    }

    override suspend fun start(server: String, username: String, password: String, intervalMinutes: Long): F_2 {
        val workManagerImpl = workManager as f2.q_2
        val workDatabase: WorkDatabase = workManagerImpl.c
        val configuration = workManagerImpl.b
        val backgroundExecutor = workManagerImpl.d

        // prune finished work
        val tracer: C_2 = configuration.m
        val serialTaskExecutor = (backgroundExecutor as n2.n_2).a as U_2
        m0.c_2.T(tracer, "PruneWork", serialTaskExecutor, o_2(23, workDatabase))

        // Stored worker state is reset before the server is initialised and new work is enqueued,
        // so the new run does not start from stale progress.
        LoginWorker.reset(preferencesRepository)
        FileSearchWorker.reset(preferencesRepository)
        FileDownloadWorker.reset(preferencesRepository)

        mmServerRepository.initialize(server)

        val inputData = j_2(mapOf(
            WorkerParams.USERNAME.toString() to username,
            WorkerParams.PASSWORD.toString() to password,
            WorkerParams.INTERVAL.toString() to intervalMinutes
        ))
        A2.i.N(inputData)

        // Minutes are converted to milliseconds and floored at 900000. 5 minutes gives 300000,
        // which becomes 900000; 30 minutes gives 1800000.
        val repeatInterval = Math.max(intervalMinutes * 60000L, 900000L)
        val builder = D_2(1, OrchestrationWorker::class.java)
        val workSpec = builder.b as q_2
        val requestedMillis = TimeUnit.MILLISECONDS.toMillis(repeatInterval)
        val workSpecTag = q_2.y
        if (requestedMillis < 900000L) {
            B_2.e().h(workSpecTag, "Interval duration lesser than minimum allowed value; Changed to 900000")
        }
        val intervalDuration = if (requestedMillis < 900000L) 900000L else requestedMillis
        // Flex is given the same value as the interval, so the flex window covers the whole
        // period.
        val flexDuration = if (requestedMillis < 900000L) 900000L else requestedMillis
        if (intervalDuration < 900000L) {
            B_2.e().h(workSpecTag, "Interval duration lesser than minimum allowed value; Changed to 900000")
        }
        workSpec.h = if (intervalDuration >= 900000L) intervalDuration else 900000L
        if (flexDuration < 300000L) {
            B_2.e().h(workSpecTag, "Flex duration lesser than minimum allowed value; Changed to 300000")
        }
        if (flexDuration > workSpec.h) {
            B_2.e().h(workSpecTag, "Flex duration greater than interval duration; Changed to $intervalDuration")
        }
        workSpec.i_2 = h_2.u(flexDuration, 300000L, workSpec.h)
        (builder.b as q_2).e = inputData

        val workRequest = builder.b() as J_2

        n_2(workManagerImpl, "mm_archiver_orchestrator", 1, Collections.singletonList(workRequest), null).L()

        Log.d(TAG, "archiver work enqueued")

        return F_2.a
    }

    override suspend fun stop(logout: Boolean): F_2 {
        Log.i(TAG, "stopping archiver work")

        // Both unique names are cancelled before any logout, so no queued worker is left for the
        // session being closed.
        workManager.a("mm_archiver_worker")
        workManager.a("mm_archiver_orchestrator")

        if (logout) {
            mmServerRepository.logout()
        }

        return F_2.a
    }
}
