/*
 * Declares control of the background archiving worker: starting it with server credentials and an
 * interval, stopping it with optional logout, observing status and errors, and queueing work.
 */
package com.brilemex.mmarchiver.data

import androidx.work.Data

import kotlinx.coroutines.flow.Flow

interface WorkerRepository {
    fun getStatusFlow(): Flow<ArchiverStatus>
    suspend fun getWorkerError(): ArchiverError
    suspend fun start(
        server: String,
        username: String,
        password: String,
        intervalMinutes: Long
    )

    suspend fun stop(logout: Boolean)
    fun enqueueWork(
        inputData: Data,
        delayMillis: Long,
        count: Int = 0,
        initialDelayMillis: Long = 0L
    )
}
