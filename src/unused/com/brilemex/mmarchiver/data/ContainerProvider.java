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
        switch (this.kind) {
            case 0:
                return DefaultAppContainer.createWorkerRepository(this.context);
            case 1:
                return DefaultAppContainer.createNotificationsRepository(this.context);
            case 2:
                return DefaultAppContainer.createPreferencesRepository(this.context);
            default:
                return DefaultAppContainer.createArchiveRepository(this.context);
        }
    }
}
