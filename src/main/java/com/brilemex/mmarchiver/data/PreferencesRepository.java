/*
 * Declares suspend accessors for stored archiver settings and counters, plus getPreferencesFlow.
 * Server URL, username, interval and notify have get and save only. The token and the login,
 * file-search and file-download attempt counters also have delete.
 */
package com.brilemex.mmarchiver.data;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PreferencesRepository {
    Object deleteFileDownloadAttempts(Continuation<? super Unit> continuation);

    Object deleteFileSearchAttempts(Continuation<? super Unit> continuation);

    Object deleteLoginAttempts(Continuation<? super Unit> continuation);

    Object deleteToken(Continuation<? super Unit> continuation);

    /**
     * Counters come back as a boxed Integer through the continuation but are saved from a
     * primitive int.
     */
    Object getFileDownloadAttempts(Continuation<? super Integer> continuation);

    Object getFileSearchAttempts(Continuation<? super Integer> continuation);

    Object getInterval(Continuation<? super Long> continuation);

    Object getLoginAttempts(Continuation<? super Integer> continuation);

    Object getNotify(Continuation<? super Boolean> continuation);

    /**
     * This call does not suspend; it returns the preferences as a stream of ArchiverPreferences
     * values rather than as a single read.
     */
    Flow<ArchiverPreferences> getPreferencesFlow();

    Object getServerUrl(Continuation<? super String> continuation);

    Object getToken(Continuation<? super String> continuation);

    Object getUsername(Continuation<? super String> continuation);

    Object saveFileDownloadAttempts(int value, Continuation<? super Unit> continuation);

    Object saveFileSearchAttempts(int value, Continuation<? super Unit> continuation);

    Object saveInterval(long value, Continuation<? super Unit> continuation);

    Object saveLoginAttempts(int value, Continuation<? super Unit> continuation);

    Object saveNotify(boolean value, Continuation<? super Unit> continuation);

    Object saveServerUrl(String value, Continuation<? super Unit> continuation);

    Object saveToken(String value, Continuation<? super Unit> continuation);

    Object saveUsername(String value, Continuation<? super Unit> continuation);
}
