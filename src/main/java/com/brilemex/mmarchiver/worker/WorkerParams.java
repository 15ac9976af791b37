/*
 * Lists four keys, ERROR, USERNAME, PASSWORD and INTERVAL. getEntries returns them as a list built
 * once from values(), in declaration order.
 */
package com.brilemex.mmarchiver.worker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WorkerParams {
    ERROR,
    USERNAME,
    PASSWORD,
    INTERVAL;

    private static final EnumEntries<WorkerParams> ENTRIES;

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    public static EnumEntries<WorkerParams> getEntries() {
        return ENTRIES;
    }
}
