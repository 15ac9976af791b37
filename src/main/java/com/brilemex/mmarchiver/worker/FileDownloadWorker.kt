/*
 * Downloads each file the archive repository reports as pending, writes it to a cache directory,
 * zips it with ZipArchiver and marks it archived in the repository. doWork first reads any error
 * passed in by a previous worker; doFileDownload then loops over the pending files. getFileStream
 * and writeFileToDisk report failures only by setting the shared error field, so doFileDownload
 * must read that field after each call. The final error decides the result: success, a failure
 * notification, or a retry counted in preferences until the attempt limit.
 */
package com.brilemex.mmarchiver.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.brilemex.mmarchiver.data.ArchiveFile
import com.brilemex.mmarchiver.data.ArchiveRepository
import com.brilemex.mmarchiver.data.ArchiverError
import com.brilemex.mmarchiver.data.MmApiResult
import com.brilemex.mmarchiver.data.MmServerRepository
import com.brilemex.mmarchiver.data.NotificationsRepository
import com.brilemex.mmarchiver.data.PreferencesRepository
import com.brilemex.mmarchiver.worker.FileDownloadWorkerKt.DOWNLOAD_PATH
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date

/**
 * Worker that iterates over files waiting to be downloaded from the server.
 * The files are stored in cache and archived with [ZipArchiver].
 * If an error is encountered the download is requeued (max number of attempts being [maxAttempts])
 */
class FileDownloadWorker(ctx: Context, params: WorkerParameters,
                         private val preferencesRepository: PreferencesRepository,
                         private val mmServerRepository: MmServerRepository,
                         private val archiveRepository: ArchiveRepository,
                         private val notificationsRepository: NotificationsRepository,
                         private val zipArchiver: ZipArchiver
) : CoroutineWorker(ctx, params) {
    private val TAG = FileDownloadWorker::class.java.simpleName
    private val maxAttempts = 5
    /**
     * Set in doWork before anything else runs; every helper below overwrites it to report failure.
     */
    private lateinit var error: ArchiverError

    override suspend fun doWork(): Result {
        Log.d(TAG, "starting")

        // A previous worker's error is handed over through the input data under the ERROR key.
        error = ArchiverError.fromString(inputData.getString(WorkerParams.ERROR.toString()))
        if (!error.isNone()) {
            // previous worker failed, requeue
            Log.i(TAG, "requeueing due to previous worker error $error")
            // Returns success with the input data unchanged, so the earlier error passes on as
            // this worker's output.
            return Result.success(inputData)
        }

        return doFileDownload()
    }

    private suspend fun doFileDownload(): Result {
        val filesToDownload = archiveRepository.getFilesToDownload()

        for (file in filesToDownload) {
            Log.d(TAG, "downloading file id=${file.fileId} name=${file.name}")

            val stream = getFileStream(file)
            if (stream == null) {
                // A file that cannot be fetched (no response, or a failed HTTP response) is
                // dropped from the database, its error cleared, and the loop moves on. Any other
                // stream error stops the whole batch.
                if (error == ArchiverError.GET_FILE_FAILED) {
                    Log.e(TAG, "failed to download file ${file.fileId} (name=${file.name}), removing from database")
                    archiveRepository.deleteFile(file)
                    error = ArchiverError.NONE
                    continue
                }
                break
            }

            val downloadFile = writeFileToDisk(file, stream)
            if (downloadFile == null) {
                break
            }

            // One timestamp is used for both the archive name and the stored record, so the two
            // match.
            val archivedAt = Date().time

            try {
                // With name "a.txt" and archivedAt 1000, the archive is named "a.txt-1000".
                zipArchiver.zipFile("${file.name}-$archivedAt")
                    .addFile(downloadFile)
                    .write()
            } catch (e: IOException) {
                Log.e(TAG, "failed to create archive file: $e")
                error = ArchiverError.FILE_ARCHIVE_FAILED
                break
            }

            Log.i(TAG, "archived file ${file.name} successfully")

            // Only reached once the zip is written, so a record is never marked archived without
            // an archive.
            val archivedFile = file.copy(archived = true, archivedAt = archivedAt)
            archiveRepository.updateFile(archivedFile)
            notificationsRepository.makeStatusNotification("Archived file ${file.name}", "Archive Success")
        }

        // Built from whatever error the loop ended with, which is NONE if every file got through.
        val data = Data.Builder()
            .putString(WorkerParams.ERROR.toString(), error.toString())
            .build()

        when (error) {
            ArchiverError.NONE -> return Result.success()
            // An unauthorized session fails at once and skips the retry counter.
            ArchiverError.UNAUTHORIZED -> {
                notificationsRepository.makeStatusNotification("Invalid login session for ${mmServerRepository.serverUrl}", "File Download Failed")
                Log.e(TAG, "get file API endpoint returned unauthorized")
                return Result.failure(data)
            }
            else -> {
                notificationsRepository.makeStatusNotification("Bad response from file download API on ${mmServerRepository.serverUrl}", "File Download Failed")
            }
        }

        Log.i(TAG, "file download failed, requeueing (error=$error)")
        // The counter persists between runs. A stored 3 gives attempt 4, which is saved and
        // retried; a stored 4 gives attempt 5, which equals maxAttempts and fails without saving.
        val attempt = (preferencesRepository.getFileDownloadAttempts() ?: 0) + 1
        if (attempt == maxAttempts) {
            Log.d(TAG, "reached max file download attempts")
            return Result.failure(data)
        }

        preferencesRepository.saveFileDownloadAttempts(attempt)
        return Result.success(data)
    }

    private suspend fun getFileStream(file: ArchiveFile): InputStream? {
        // Turns each API result into either a stream or null plus a matching error value.
        when (val result = mmServerRepository.getFile(file.fileId, file.mimeType)) {
            is MmApiResult.Success -> return result.value
            is MmApiResult.Unauthorized -> {
                error = ArchiverError.UNAUTHORIZED
                return null
            }
            is MmApiResult.NetworkError -> {
                error = ArchiverError.CONNECTION_FAILED
                return null
            }
            is MmApiResult.Error -> {
                val response = result.error?.response
                Log.d(TAG, "get file request failed (response=$response)")
                // Three cases: no response gives GET_FILE_FAILED; a successful HTTP response gives
                // API_EXCEPTION; an unsuccessful one maps to null and so also gives
                // GET_FILE_FAILED.
                error = response?.let {
                    // error despite a successful HTTP response
                    if (response.isSuccessful) {
                        ArchiverError.API_EXCEPTION
                    } else {
                        null
                    }
                } ?: ArchiverError.GET_FILE_FAILED
                return null
            }
        }
    }

    /**
     * Writes the stream under cacheDir/DOWNLOAD_PATH using the file's own name. Returns null with
     * FILE_DOWNLOAD_FAILED on any IOException.
     */
    private fun writeFileToDisk(file: ArchiveFile, fileStream: InputStream): File? {
        try {
            val outputDirectory = File(applicationContext.cacheDir, DOWNLOAD_PATH)
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs()
            }

            val downloadFile = File(outputDirectory, file.name)
            val canonicalDirectory = outputDirectory.canonicalFile
            // The resolved file must sit directly in the output directory. A name like "../x"
            // resolves to cacheDir and "a/b" to a subfolder, so both throw here and land in the
            // catch below.
            if (downloadFile.canonicalFile.parentFile != canonicalDirectory) {
                // Closed by hand because the use block that would close it is never reached.
                fileStream.close()
                throw IOException("file name ${file.name} resolves outside ${outputDirectory.path}")
            }
            fileStream.use { input ->
                FileOutputStream(downloadFile).use { output ->
                    input.copyTo(output)
                }
            }
            Log.d(TAG, "file written to ${downloadFile.path}")
            return downloadFile
        } catch (e: IOException) {
            Log.e(TAG, "exception during file download: $e")
            error = ArchiverError.FILE_DOWNLOAD_FAILED
            return null
        }
    }

    companion object {
        /**
         * Clears the stored attempt counter, so the next failed run starts counting from 1 again.
         */
        suspend fun reset(repository: PreferencesRepository) {
            repository.deleteFileDownloadAttempts()
        }
    }
}
