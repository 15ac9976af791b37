/*
 * Public constants for two work names and the default interval settings.
 */
package com.brilemex.mmarchiver.data;

public final class WorkerRepositoryKt {
    public static final String ARCHIVER_ORCHESTRATOR_NAME = "mm_archiver_orchestrator";
    public static final String ARCHIVER_WORK_NAME = "mm_archiver_worker";
    public static final long DEFAULT_WORK_INTERVAL = 30;
    /**
     * Example: the default 30 × 60000 gives 1,800,000 milliseconds.
     */
    public static final long WORK_INTERVAL_TO_MILLIS = 60000;
}
