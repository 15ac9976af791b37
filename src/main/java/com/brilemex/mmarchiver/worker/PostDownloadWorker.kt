/*
 * Reads the ERROR value handed on in inputData. When it parses as none, the post-download step
 * runs and returns plain success. Otherwise the worker succeeds and returns its input unchanged.
 */
package com.brilemex.mmarchiver.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.brilemex.mmarchiver.data.ArchiveRepository
import com.brilemex.mmarchiver.data.ArchiverError
import com.brilemex.mmarchiver.data.MmServerRepository
import com.brilemex.mmarchiver.data.NotificationsRepository
import com.brilemex.mmarchiver.data.PreferencesRepository

class PostDownloadWorker(
    ctx: Context,
    params: WorkerParameters,
    private val preferencesRepository: PreferencesRepository,
    private val mmServerRepository: MmServerRepository,
    private val archiveRepository: ArchiveRepository,
    private val notificationsRepository: NotificationsRepository,
    private val zipArchiver: ZipArchiver
) : CoroutineWorker(ctx, params) {

    // TAG for logging
    private val TAG = PostDownloadWorker::class.simpleName

    /* Error status of operation */
    private lateinit var error: ArchiverError

    private val maxAttempts = 5

    private suspend fun doPostDownload(): Result {
        return Result.success()
    }

    override suspend fun doWork(): Result {
        Log.d(TAG, "starting")

        // The value is the string form of ArchiverError that LoginWorker writes under ERROR.
        error = ArchiverError.fromString(inputData.getString(WorkerParams.ERROR.toString()))

        if (error.isNone()) {
            return doPostDownload()
        } else {
            Log.i(TAG, "requeueing due to previous worker error ${error}")
            // Passing inputData on as output keeps the same ERROR visible to the next worker in
            // the chain instead of failing it.
            return Result.success(inputData)
        }
    }
}
