/*
 * Runs as a coroutine background worker that lists the user's channels, searches each channel's
 * files on the server, and queues each found file that is not yet archived as a new ArchiveFile
 * row. One error field is shared by all steps: doWork seeds it from the input data, getChannels
 * and searchFiles overwrite it on failure, and getFiles and doFileSearch read it to stop early or
 * skip inserting. A failed search reports success with the error name in its output data, so the
 * next worker in the chain sees it. An unauthorized session, or reaching the attempt limit, ends
 * in failure instead.
 */
package com.brilemex.mmarchiver.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.brilemex.mmarchiver.data.ArchiveFile
import com.brilemex.mmarchiver.data.ArchiveRepository
import com.brilemex.mmarchiver.data.ArchiverError
import com.brilemex.mmarchiver.data.MmApiResult
import com.brilemex.mmarchiver.data.MmServerRepository
import com.brilemex.mmarchiver.data.NotificationsRepository
import com.brilemex.mmarchiver.data.PreferencesRepository
import com.brilemex.mmarchiver.network.MmChannelInfo
import com.brilemex.mmarchiver.network.MmFileInfo
import com.brilemex.mmarchiver.network.MmFileSearchResult

class FileSearchWorker(
    ctx: Context,
    params: WorkerParameters,
    private val preferencesRepository: PreferencesRepository,
    private val mmServerRepository: MmServerRepository,
    private val archiveRepository: ArchiveRepository,
    private val notificationsRepository: NotificationsRepository
) : CoroutineWorker(ctx, params) {
    companion object {
        /**
         * Deleting the stored count means the next failing run starts again from one attempt.
         */
        suspend fun reset(repository: PreferencesRepository) {
            repository.deleteFileSearchAttempts()
        }
    }

    private val TAG = FileSearchWorker::class.simpleName

    private val maxAttempts = 5
    /**
     * lateinit, so doWork must assign it before any helper reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var error: ArchiverError

    private suspend fun getChannels(): List<MmChannelInfo>? {
        when (val result = mmServerRepository.getChannels()) {
            is MmApiResult.Success -> {
                return result.value
            }
            is MmApiResult.Error -> {
                val response = result.error?.response

                Log.e(TAG, "channel request failed (response=${response})")
                // A response flagged successful maps to API_EXCEPTION; a missing (null) or
                // unsuccessful response maps to GET_CHANNELS_FAILED.
                error =
                    if (response?.isSuccessful == true) {
                        ArchiverError.API_EXCEPTION
                    } else {
                        ArchiverError.GET_CHANNELS_FAILED
                    }
                return null
            }
            is MmApiResult.Unauthorized -> {
                error = ArchiverError.UNAUTHORIZED
                return null
            }
            is MmApiResult.NetworkError -> {
                error = ArchiverError.CONNECTION_FAILED
                return null
            }
        }
    }



    private suspend fun searchFiles(channelInfo: MmChannelInfo): MmFileSearchResult? {
        // A channel with no team id returns null without touching error, so getFiles treats it as
        // a channel with no files, not as a failure.
        if (channelInfo.teamId.isEmpty()) {
            return null
        }

        when (val result = mmServerRepository.searchFiles(channelInfo.teamId, channelInfo.name)) {
            is MmApiResult.Success -> return result.value
            is MmApiResult.Error -> {
                val response = result.error?.response
                Log.d(TAG, "search files request failed (response=${response})")
                error = if (response?.isSuccessful == true) {
                    ArchiverError.API_EXCEPTION
                } else {
                    ArchiverError.SEARCH_FILES_FAILED
                }
                return null
            }
            is MmApiResult.Unauthorized -> {
                error = ArchiverError.UNAUTHORIZED
                return null
            }
            is MmApiResult.NetworkError -> {
                error = ArchiverError.CONNECTION_FAILED
                return null
            }
        }
    }

    private suspend fun getFiles(): Map<String, MmFileInfo> {
        val fileInfos = mutableMapOf<String, MmFileInfo>()

        // On a failed channel request the empty map is returned and error already holds the cause.
        val channels = getChannels() ?: return fileInfos
        Log.d(TAG, "found ${channels.size} user channels")

        for (channelInfo in channels) {
            Log.d(TAG, "channel: id=${channelInfo.id}, team_id=${channelInfo.teamId}")
            val searchResult = searchFiles(channelInfo)

            // error is only changed on failure, so the first failed search breaks the loop; files
            // gathered from earlier channels stay in the map.
            if (error.isNone()) {
                searchResult?.fileInfos?.let { found ->
                    Log.d(TAG, "found ${found.size} files in channel")
                    // Keys are file ids, so a file found in several channels is kept once, with
                    // the info from the last channel that returned it.
                    fileInfos.putAll(found)
                }
                continue
            }

            break
        }

        return fileInfos
    }

    private suspend fun doFileSearch(): Result {
        val files = getFiles()

        // Any error means even partially gathered files are not inserted.
        if (error.isNone()) {
            // Ids of all archived rows, so files already queued in an earlier run are not inserted
            // twice.
            val archivedIdSet = archiveRepository.getAllFiles()
                .map { it.fileId }

            for ((id, fileInfo) in files) {
                if (!archivedIdSet.contains(id)) {
                    Log.d(TAG, "queueing file download: id=${id}, name=${fileInfo.name}")
                    archiveRepository.insertFile(
                        ArchiveFile(
                            0L, id, fileInfo.name, fileInfo.extension, fileInfo.size, fileInfo.mimeType,
                            false, 0L
                        ))
                }
            }
        }

        // Built before branching so both the failure result and the requeue success carry the
        // error name.
        val data = Data.Builder().putString(WorkerParams.ERROR.toString(), error.toString()).build()

        when (error) {
            ArchiverError.NONE -> return Result.success()
            // Fails at once and leaves the attempt counter unchanged.
            ArchiverError.UNAUTHORIZED -> {
                notificationsRepository.makeStatusNotification(
                    "Invalid login session for ${mmServerRepository.getServerUrl()}",
                    "File Search Failed"
                )
                Log.e(TAG, "file search API endpoint returned unauthorized")
                return Result.failure(data)
            }
            else -> {
                notificationsRepository.makeStatusNotification(
                    "Bad response from file search API on ${mmServerRepository.getServerUrl()}",
                    "File Search Failed"
                )
            }
        }

        Log.i(TAG, "file search failed, requeueing (error=${error})")
        // A missing stored count counts as 0, so the first failure gives 1. With maxAttempts 5,
        // failures 1 to 4 are saved and return success, and the fifth returns failure without
        // being saved.
        val attempts = (preferencesRepository.getFileSearchAttempts() ?: 0) + 1

        if (attempts == maxAttempts) {
            Log.e(TAG, "reached max file search attempts")
            return Result.failure(data)
        }

        preferencesRepository.saveFileSearchAttempts(attempts)
        // Pass the error on to the next worker in the chain
        return Result.success(data)
    }

    override suspend fun doWork(): Result {
        Log.d(TAG, "starting")

        // The previous worker's error, if any, becomes this run's starting state.
        error = ArchiverError.fromString(
            inputData.getString(WorkerParams.ERROR.toString())
        )

        return if (error.isNone()) {
            doFileSearch()
        } else {
            Log.i(TAG, "requeueing due to previous worker error ${error}")
            // Returns the unchanged input data, which forwards the earlier error without searching
            // or counting an attempt.
            Result.success(inputData)
        }
    }
}
