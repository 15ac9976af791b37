/*
 * Keeps "api/v4" as a private constant, the prefix MmApiService writes literally into its paths.
 */
package com.brilemex.mmarchiver.network;

public final class MmApiServiceKt {
    private static final String URL_PREFIX = "api/v4";
}
