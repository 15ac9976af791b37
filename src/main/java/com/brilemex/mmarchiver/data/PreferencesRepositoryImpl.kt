/*
 * Stores the app's settings (server URL, username, token, interval, notify flag and three attempt
 * counters) in a Preferences DataStore and reads them back. Typed keys in the companion object
 * name each entry. Every public getter, saver and deleter hands its key to one of three private
 * generic helpers. Single reads take one snapshot of the store, while getPreferencesFlow keeps
 * emitting a full ArchiverPreferences on each change. On an IOException both read paths log it and
 * substitute empty preferences, so unset or unreadable entries come back as null.
 */
package com.brilemex.mmarchiver.data

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The app's settings file, one per process.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * The store is injected, and every method shares it, so a save or delete is seen by later get
 * calls and by active getPreferencesFlow collectors.
 */
class PreferencesRepositoryImpl(private val dataStore: DataStore<Preferences>) : PreferencesRepository {

    private val TAG = "PreferencesRepository"

    // The key strings are the stored identifiers, so renaming one strands the value already saved
    // under the old name. Each key's type fixes its value type; for example, INTERVAL only accepts
    // and returns Long.
    companion object {
        val SERVER_URL = stringPreferencesKey("server_url")
        val USERNAME = stringPreferencesKey("username")
        val TOKEN = stringPreferencesKey("token")
        val INTERVAL = longPreferencesKey("interval")
        val NOTIFY = booleanPreferencesKey("notify")
        val LOGIN_ATTEMPTS = intPreferencesKey("login_attempts")
        val FILE_SEARCH_ATTEMPTS = intPreferencesKey("file_search_attempts")
        val FILE_DOWNLOAD_ATTEMPTS = intPreferencesKey("file_download_attempts")
    }

    // Removes the entry in one transactional edit; removing an absent key leaves the data as it
    // was, and a later get returns null.
    private suspend fun<T> delete(pref: Preferences.Key<T>) {
        dataStore.edit { prefs ->
            prefs.remove(pref)
        }
    }

    // first() takes the current snapshot and stops collecting, so this returns once instead of
    // tracking changes; an unset key yields null.
    private suspend fun<T> get(pref: Preferences.Key<T>): T? {
        return dataStore.data
            // a read failure falls back to empty preferences instead of failing the caller
            .catch { e ->
                if (e is IOException) {
                    Log.e(TAG, "Error reading preferences.", e)
                    emit(emptyPreferences())
                } else {
                    // Only IOException is absorbed; any other failure reaches the caller.
                    throw e
                }
            }
            .map { prefs ->
                prefs[pref]
            }
            .first()
    }
    // edit suspends until the change is written. Only the key is logged, never the value, so
    // tokens stay out of the log.
    private suspend fun<T> save(pref: Preferences.Key<T>, value: T) {
        Log.d(TAG, "saving $pref")
        dataStore.edit { prefs ->
            prefs[pref] = value
        }
    }

    // Arguments below are positional, so their order must match ArchiverPreferences' parameters. A
    // read failure emits one object whose fields are all null.
    override fun getPreferencesFlow(): Flow<ArchiverPreferences> {
        return dataStore.data.catch { e ->
            if (e is IOException) {
                Log.e(TAG, "error reading preferences", e)
                emit(emptyPreferences())
            }
            else {
                throw e
            }
        }
            .map { prefs ->
                ArchiverPreferences(
                    prefs[SERVER_URL],
                    prefs[USERNAME],
                    prefs[TOKEN],
                    prefs[INTERVAL],
                    prefs[NOTIFY],
                    prefs[LOGIN_ATTEMPTS],
                    prefs[FILE_SEARCH_ATTEMPTS],
                    prefs[FILE_DOWNLOAD_ATTEMPTS]
                )
            }
    }

    override suspend fun getUsername(): String? {
        return get(USERNAME)
    }

    override suspend fun saveUsername(value: String) {
        return save(USERNAME,value)
    }

    override suspend fun getServerUrl(): String? {
        return get(SERVER_URL)
    }

    override suspend fun saveServerUrl(value: String) {
        return save(SERVER_URL,value)
    }

    override suspend fun getToken(): String? {
        return get(TOKEN)
    }

    override suspend fun saveToken(value: String) {
        return save(TOKEN,value)
    }

    override suspend fun getInterval(): Long? {
        return get(INTERVAL)
    }

    override suspend fun saveInterval(value: Long) {
        return save(INTERVAL,value)
    }

    override suspend fun getNotify(): Boolean? {
        return get(NOTIFY)
    }

    override suspend fun saveNotify(value: Boolean) {
        return save(NOTIFY,value)
    }

    override suspend fun getLoginAttempts(): Int? {
        return get(LOGIN_ATTEMPTS)
    }

    override suspend fun saveLoginAttempts(value: Int) {
        return save(LOGIN_ATTEMPTS,value)
    }
    // Removing the key, rather than saving an empty string, makes getToken return null afterwards.
    override suspend fun deleteToken() {
        return delete(TOKEN)
    }
    // After this, getLoginAttempts returns null, not 0.
    override suspend fun deleteLoginAttempts() {
        return delete(LOGIN_ATTEMPTS)
    }

    override suspend fun getFileSearchAttempts(): Int? {
        return get(FILE_SEARCH_ATTEMPTS)
    }

    override suspend fun saveFileSearchAttempts(value: Int) {
        return save(FILE_SEARCH_ATTEMPTS,value)
    }

    override suspend fun deleteFileSearchAttempts() {
        return delete(FILE_SEARCH_ATTEMPTS)
    }

    override suspend fun getFileDownloadAttempts(): Int? {
        return get(FILE_DOWNLOAD_ATTEMPTS)
    }

    override suspend fun saveFileDownloadAttempts(value: Int) {
        return save(FILE_DOWNLOAD_ATTEMPTS,value)
    }

    // As with the other counters, deletion leaves getFileDownloadAttempts returning null until a
    // value is saved again.
    override suspend fun deleteFileDownloadAttempts() {
        return delete(FILE_DOWNLOAD_ATTEMPTS)
    }
}
