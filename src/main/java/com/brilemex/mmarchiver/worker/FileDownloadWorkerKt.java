/*
 * Declares the string "download" as the public constant DOWNLOAD_PATH.
 */
package com.brilemex.mmarchiver.worker;

public final class FileDownloadWorkerKt {
    public static final String DOWNLOAD_PATH = "download";
}
