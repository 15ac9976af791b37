package com.brilemex.mmarchiver.data;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/**
 * Every invoke calls the create method again; kind 0 worker, 1 notifications, 2 preferences, any
 * other value archive repository.
 */
public final class ContainerProvider implements Function0 {
    // Selects which container entry is created.
    public final int kind;
    public final Context context;

    public ContainerProvider(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // The create methods are private to DefaultAppContainer's companion; a new container's
        // lazy property calls the one asked for.
        DefaultAppContainer container = new DefaultAppContainer(this.context);
        switch (this.kind) {
            case 0:
                return container.getWorkerRepository();
            case 1:
                return container.getNotificationsRepository();
            case 2:
                return container.getPreferencesRepository();
            default:
                return container.getArchiveRepository();
        }
    }
}
