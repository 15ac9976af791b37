/*
 * Creates one DefaultAppContainer in onCreate, and WorkManager reads workManagerConfiguration to
 * learn how to build its workers.
 */
package com.brilemex.mmarchiver

import android.app.Application
import androidx.work.Configuration
import com.brilemex.mmarchiver.data.AppContainer
import com.brilemex.mmarchiver.data.DefaultAppContainer
import com.brilemex.mmarchiver.worker.ArchiverWorkerFactory

/**
 * Holds the app's container and gives WorkManager a worker factory that builds the workers with
 * the container's repositories.
 */
class MmArchiverApplication : Application(), Configuration.Provider {
    lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        container = DefaultAppContainer(this)
    }

    /**
     * Built anew on each read. Reading it before onCreate has set container throws, because
     * container is lateinit.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(ArchiverWorkerFactory(container))
            .build()
}
