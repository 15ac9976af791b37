package com.brilemex.mmarchiver.data;

import com.brilemex.mmarchiver.worker.ZipArchiver;

/**
 * Single source of the app's repositories and the zip archiver; whether each one is shared is up
 * to the implementation.
 */
public interface AppContainer {
    ArchiveRepository getArchiveRepository();

    MmServerRepository getMmServerRepository();

    NotificationsRepository getNotificationsRepository();

    PreferencesRepository getPreferencesRepository();

    WorkerRepository getWorkerRepository();

    ZipArchiver getZipArchiver();
}
