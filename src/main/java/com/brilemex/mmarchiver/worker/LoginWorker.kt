/*
 * Logs in to the server as a background job unless a status check already succeeds, and turns the
 * API result into an ArchiverError. doWork reads the credentials from inputData, calls login on
 * the IO dispatcher and maps the error to a WorkManager result. Transient errors are counted in
 * PreferencesRepository and reported as success with the error in the output data, so a chained
 * worker still runs and can read it. Missing credentials, rejected credentials, or the stored
 * counter reaching maxLoginAttempts end in failure. The companion reset clears the counter.
 */
package com.brilemex.mmarchiver.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.brilemex.mmarchiver.data.ArchiverError
import com.brilemex.mmarchiver.data.MmApiResult
import com.brilemex.mmarchiver.data.MmServerRepository
import com.brilemex.mmarchiver.data.NotificationsRepository
import com.brilemex.mmarchiver.data.PreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginWorker(
    ctx: Context,
    params: WorkerParameters,
    private val preferencesRepository: PreferencesRepository,
    private val mmServerRepository: MmServerRepository,
    private val notificationsRepository: NotificationsRepository
) : CoroutineWorker(ctx, params) {

    // TAG for logging
    private val TAG = LoginWorker::class.simpleName

    /**
     * With no stored count, the first two transient failures save 1 and 2 and return success; the
     * third computes 3, which equals this value and fails.
     */
    private val maxLoginAttempts = 3

    private suspend fun login(username: String, password: String): ArchiverError {
        return withContext(Dispatchers.IO) {
            Log.d(TAG, "attempting login")
            val loginResult = mmServerRepository.login(username, password)
            return@withContext when (loginResult) {
                is MmApiResult.Success -> ArchiverError.NONE
                is MmApiResult.Unauthorized -> ArchiverError.LOGIN_FAILED
                is MmApiResult.NetworkError -> ArchiverError.CONNECTION_FAILED
                is MmApiResult.Error -> {
                    val responseCode = loginResult.error?.response?.code()
                    Log.e(TAG,"login request failed (response code: ${responseCode}")
                    // Only an error whose HTTP response reports success becomes API_EXCEPTION; a
                    // null error, a null response or a non-successful response yields null and
                    // falls through to UNKNOWN.
                    loginResult.error?.response?.let { response ->
                        if (response.isSuccessful) ArchiverError.API_EXCEPTION else null
                    }
                }
            } ?: ArchiverError.UNKNOWN
        }
    }

    companion object {
        /**
         * doWork never deletes the stored attempt count, so without this call the count carries
         * over into later runs.
         */
        suspend fun reset(repository: PreferencesRepository) {
            repository.deleteLoginAttempts()
        }
    }
    override suspend fun doWork(): Result {
        var error = ArchiverError.NONE

        Log.d(TAG, "starting")

        // dont attempt a login if the server is already logged in
        val statusResult = mmServerRepository.status()
        // Any non-Success status, including a network error, triggers a login; on Success error
        // stays NONE and no credentials are read.
        if(statusResult !is MmApiResult.Success) {
            // If either USERNAME or PASSWORD is absent, the chain yields null and the elvis sets
            // MISSING_PARAM without calling login.
            error = inputData.getString(WorkerParams.USERNAME.toString())?.let { username ->
                inputData.getString(WorkerParams.PASSWORD.toString())?.let { password ->
                    login(username, password)
                }
            } ?: ArchiverError.MISSING_PARAM
        }

        val outputData = workDataOf(WorkerParams.ERROR.toString() to error.toString())

        return when(error) {
            // No output data is attached here, so a following worker finds ERROR absent rather
            // than set to NONE.
            ArchiverError.NONE -> {
                Log.d(TAG, "login successful")
                Result.success()
            }
            ArchiverError.MISSING_PARAM -> {
                Log.e(TAG, "login worker did not receive necessary parameters")
                Result.failure(outputData)
            }
            // Rejected credentials fail at once without reading or changing the attempt counter.
            ArchiverError.LOGIN_FAILED -> {
                    val title = "Unable to login to ${mmServerRepository.getServerUrl()}"
                    notificationsRepository.makeStatusNotification(title, "Login failed")
                Result.failure(outputData)
            }
            else -> {
                    Log.i(TAG, "login attempt failed, requeueing (error=${error.toString()})")
                    // A missing stored count is treated as zero, so the first transient failure is
                    // attempt 1.
                    val currentAttempt = (preferencesRepository.getLoginAttempts() ?: 0) + 1
                    /* Continue if the max retries haven't been reached */
                    if (currentAttempt != maxLoginAttempts) {
                        preferencesRepository.saveLoginAttempts(currentAttempt)
                        // Returning success instead of retry keeps a chain going, and WorkManager
                        // passes the ERROR output to the next worker as input.
                        Result.success(outputData)
                    }
                    /* Else, fail */
                    else {
                        val title = "Unable to login to ${mmServerRepository.getServerUrl()}"
                        notificationsRepository.makeStatusNotification(
                            title,
                            "Unknown login failure"
                        )
                        Log.e(TAG, "reached max login attempts")
                        Result.failure(outputData)
                    }
                }
            }
        }
}
