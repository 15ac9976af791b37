package com.brilemex.mmarchiver.data

import e2.j_2

import kotlinx.coroutines.flow.Flow

interface WorkerRepository {
    /**
     * The emitted status may be null, so collectors must handle a missing ArchiverData.
     */
    fun getStatusFlow(): Flow<ArchiverData?>
    suspend fun getWorkerError(): ArchiverError?
    suspend fun start(
        baseUrl: String,
        channelName: String,
        scheduledChannelName: String,
        messageCount: Long
    )

    suspend fun stop(enqueue: Boolean)
    fun enqueueWork(
        request: j_2,
        messageCount: Long,
        schedule: Int = 0,
        delay: Long = 0L
    )
}
