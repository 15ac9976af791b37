/*
 * JUnit rule whose before step runs ahead of each test. It nulls cached static fields by
 * reflection and then sets up WorkManager for tests.
 */
package com.brilemex.mmarchiver

import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.brilemex.mmarchiver.data.ArchiveDatabase
import com.brilemex.mmarchiver.network.MmApiClientImpl
import org.junit.rules.ExternalResource

/**
 * Gives each test a fresh app. Robolectric gives every test a new Application and data folder, but
 * process-wide singletons (the settings DataStore, the Room database, the cached API client) would
 * still point at the previous test's; they are cleared here. WorkManager's test instance is then
 * started with the app's own configuration, so its workers come from ArchiverWorkerFactory.
 */
class AppTestRule : ExternalResource() {
    val app: MmArchiverApplication get() = ApplicationProvider.getApplicationContext()
    val workManager: WorkManager get() = WorkManager.getInstance(app)

    override fun before() {
        clearStatic(ArchiveDatabase::class.java, "INSTANCE")
        clearStatic(MmApiClientImpl::class.java, "serverUrl")
        clearStatic(MmApiClientImpl::class.java, "apiService\$1")
        // The settings DataStore is a top-level delegated property. Its delegate object is read
        // from the static dataStore$delegate field, and it caches the store in its own INSTANCE
        // field, which is nulled next.
        val delegate = field(Class.forName("com.brilemex.mmarchiver.data.PreferencesRepositoryImplKt"), "dataStore\$delegate").get(null)
        field(delegate.javaClass, "INSTANCE").set(delegate, null)
        // Reading workManagerConfiguration needs app.container, which
        // MmArchiverApplication.onCreate has already set.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    /**
     * A null receiver makes set act on the static field.
     */
    private fun clearStatic(type: Class<*>, name: String) = field(type, name).set(null, null)
}
