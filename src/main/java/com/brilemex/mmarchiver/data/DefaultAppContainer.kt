/*
 * Builds the app's repositories and archiver on first access and connects them. The server
 * repository is layered as a session manager over the preferences repository, with an API client
 * over the session manager. The worker repository takes WorkManager plus the preferences and
 * server repositories. Reading one property may therefore build others first.
 */
package com.brilemex.mmarchiver.data

import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkManager

import com.brilemex.mmarchiver.data.NotificationsRepositoryKt.CHANNEL_ID
import com.brilemex.mmarchiver.network.MmApiClientImpl
import com.brilemex.mmarchiver.network.SessionManagerImpl
import com.brilemex.mmarchiver.worker.ZipArchiver

/**
 * The app's container.
 *
 * Responsibilities:
 * - Build the long-lived objects the app depends on (DB, notification
 *   builder, DataStore, API client).
 * - Wire those dependencies into the repositories and the archiver.
 * - Keep creation lazy, so nothing is built until first use.
 */
class DefaultAppContainer(context: Context) : AppContainer {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still build each object
     * only once.
     */
    override val zipArchiver: ZipArchiver by lazy { createZipArchiver(context) }
    override val archiveRepository: RoomArchiveRepository by lazy { createArchiveRepository(context) }
    /**
     * Takes the container rather than the context because its factory reads preferencesRepository,
     * which this first read builds if needed.
     */
    override val mmServerRepository: MmServerRepositoryImpl by lazy { createMmServerRepository(this) }
    override val notificationsRepository: NotificationsRepositoryImpl by lazy { createNotificationsRepository(context) }
    override val preferencesRepository: PreferencesRepositoryImpl by lazy { createPreferencesRepository(context) }
    /**
     * The first read also builds the preferences and server repositories if they are not built
     * yet, because the factory reads both.
     */
    override val workerRepository: WorkerRepositoryImpl by lazy { createWorkerRepository(context, this) }

    companion object {
        private fun createPreferencesRepository(context: Context) = PreferencesRepositoryImpl(context.dataStore)
        /**
         * A single builder bound to CHANNEL_ID is handed over, so every notification built through
         * it targets that channel.
         */
        private fun createNotificationsRepository(context: Context) = NotificationsRepositoryImpl(
            NotificationManagerCompat.from(context),
            NotificationCompat.Builder(context, CHANNEL_ID)
        )

        private fun createZipArchiver(context: Context) = ZipArchiver(context)
        private fun createArchiveRepository(context: Context) = RoomArchiveRepository(
            ArchiveDatabase.getDatabase(context).archiveDao()
        )

        private fun createWorkerRepository(context: Context, container: DefaultAppContainer) = WorkerRepositoryImpl(
            WorkManager.getInstance(context),
            container.preferencesRepository,
            container.mmServerRepository
        )

        private fun createMmServerRepository(container: DefaultAppContainer): MmServerRepositoryImpl {
            val sessionManager = SessionManagerImpl(container.preferencesRepository)
            val client = MmApiClientImpl(sessionManager)
            return MmServerRepositoryImpl(client)
        }
    }
}
