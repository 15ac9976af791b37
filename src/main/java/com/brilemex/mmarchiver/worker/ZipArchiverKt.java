/*
 * Declares "zippier.json" as the public constant ARCHIVER_CONFIG.
 */
package com.brilemex.mmarchiver.worker;

public final class ZipArchiverKt {
    public static final String ARCHIVER_CONFIG = "zippier.json";
}
