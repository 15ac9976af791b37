/*
 * Interface the rest of the app reads its dependencies from. MmArchiverApplication fills it with a
 * DefaultAppContainer, and ArchiverWorkerFactory takes it to build workers.
 */
package com.brilemex.mmarchiver.data

import com.brilemex.mmarchiver.worker.ZipArchiver

/**
 * Single source of the app's repositories and the zip archiver; whether each one is shared is up
 * to the implementation.
 */
interface AppContainer {
    val archiveRepository: ArchiveRepository

    val mmServerRepository: MmServerRepository

    val notificationsRepository: NotificationsRepository

    val preferencesRepository: PreferencesRepository

    val workerRepository: WorkerRepository

    val zipArchiver: ZipArchiver
}
