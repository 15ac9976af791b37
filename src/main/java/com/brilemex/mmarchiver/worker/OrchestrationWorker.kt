/*
 * Enqueues one 15-minute window of repeated work through WorkerRepository, aligned to the work
 * interval, unless an earlier worker recorded an error, in which case it stops the work instead.
 * The run attempt count is used as the index of the current window.
 */
package com.brilemex.mmarchiver.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.brilemex.mmarchiver.data.ArchiverError
import com.brilemex.mmarchiver.data.WorkerRepositoryKt.DEFAULT_WORK_INTERVAL
import com.brilemex.mmarchiver.data.WorkerRepositoryKt.WORK_INTERVAL_TO_MILLIS
import com.brilemex.mmarchiver.data.WorkerRepository
import kotlin.math.ceil

class OrchestrationWorker(
    ctx: Context,
    params: WorkerParameters,
    private val workerRepository: WorkerRepository
) : CoroutineWorker(ctx, params) {
    private val TAG = OrchestrationWorker::class.simpleName

    private val generation = params.runAttemptCount

    private fun enqueueWork(data: Data) {
        val fifteenMinutes = 15 * 60 * 1000L
        // INTERVAL is used only when it is stored as a Long; otherwise DEFAULT_WORK_INTERVAL
        // applies, and either value is scaled to milliseconds.
        val interval = ((data.keyValueMap[WorkerParams.INTERVAL.toString()] as? Long) ?: DEFAULT_WORK_INTERVAL) * WORK_INTERVAL_TO_MILLIS
        // Example with a 360000 ms interval and generation 1: 900000/360000 = 2.5 rounds up to 3,
        // delay = 1080000 - 900000 = 180000, iterations = (899999 - 180000)/360000 + 1 = 2.
        val iteration = ceil(((generation * fifteenMinutes).toDouble() / interval)).toLong()
        val initialDelay = iteration * interval - generation * fifteenMinutes // ms
        val iterations = ((fifteenMinutes - 1 - initialDelay) / interval).toInt() + 1
        Log.d(TAG, "worker iteration: ${iteration}, initial delay: ${initialDelay} ms, iterations: ${iterations}")
        workerRepository.enqueueWork(data, interval, iterations, initialDelay)
    }

    override suspend fun doWork(): Result {
        val error = workerRepository.getWorkerError()
        if (error.isNone()) {
            enqueueWork(inputData)
        } else {
            Log.e(TAG, "self-cancelling due to previous worker error: $error")
            workerRepository.stop(false)
        }

        Log.d(TAG, "finished")

        // Success is returned on both paths, including after stop.
        return Result.success()
    }
}
