/*
 * Constructs the app's WorkManager workers with their dependencies taken from one shared
 * AppContainer. createWorker compares the requested class name against five worker classes and
 * builds the matching worker, passing in only the repositories and archiver that worker takes; any
 * other name yields null.
 */
package com.brilemex.mmarchiver.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.brilemex.mmarchiver.data.AppContainer

/**
 * Every worker's dependencies are read from this one container at the moment the worker is
 * created.
 */
class ArchiverWorkerFactory(
    private val appContainer: AppContainer
) : WorkerFactory() {

    /**
     * A null result makes WorkManager fall back to creating the worker through its default
     * reflective path.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // Keys are fully qualified class names, so moving or renaming a worker class changes the
        // string it must match.
        return when (workerClassName) {
            OrchestrationWorker::class.java.name -> {
                OrchestrationWorker(
                    appContext,
                    workerParameters,
                    appContainer.workerRepository
                )
            }
            // Login gets no archive repository or zip archiver.
            LoginWorker::class.java.name -> {
                LoginWorker(
                    appContext,
                    workerParameters,
                    appContainer.preferencesRepository,
                    appContainer.mmServerRepository,
                    appContainer.notificationsRepository
                )
            }
            // This branch and the FileDownloadWorker branch are the only ones given the zip
            // archiver.
            PostDownloadWorker::class.java.name -> {
                PostDownloadWorker(
                    appContext,
                    workerParameters,
                    appContainer.preferencesRepository,
                    appContainer.mmServerRepository,
                    appContainer.archiveRepository,
                    appContainer.notificationsRepository,
                    appContainer.zipArchiver
                )
            }
            // Same dependencies as the download workers, minus the zip archiver.
            FileSearchWorker::class.java.name -> {
                FileSearchWorker(
                    appContext,
                    workerParameters,
                    appContainer.preferencesRepository,
                    appContainer.mmServerRepository,
                    appContainer.archiveRepository,
                    appContainer.notificationsRepository
                )
            }
            FileDownloadWorker::class.java.name -> {
                FileDownloadWorker(
                    appContext,
                    workerParameters,
                    appContainer.preferencesRepository,
                    appContainer.mmServerRepository,
                    appContainer.archiveRepository,
                    appContainer.notificationsRepository,
                    appContainer.zipArchiver
                )
            }
            else -> null
        }
    }
}
