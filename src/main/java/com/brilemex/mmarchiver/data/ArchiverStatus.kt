package com.brilemex.mmarchiver.data

/**
 * Represents the current status of the background worker.
 * This data class combines the `running` state and an `error` state.
 *
 * For example:
 * ```
 * val status = ArchiverStatus(running = true, error = ArchiverError.NONE)
 * println("Worker is running: ${status.running}, error: ${status.error}")
 * ```
 *
 * @property running A boolean value indicating whether the worker is currently running.
 * @property error The current error state of the worker.
 */
data class ArchiverStatus(
    val running: Boolean,
    val error: ArchiverError,
)
