/*
 * Implements SessionManager by handing every token read, write and deletion to
 * PreferencesRepository, logging saves and deletes but never the token itself.
 */
package com.brilemex.mmarchiver.network

import android.util.Log
import com.brilemex.mmarchiver.data.PreferencesRepository

class SessionManagerImpl(private val preferencesRepository: PreferencesRepository) :
    SessionManager {

    private val TAG = this::class.java.simpleName
    override suspend fun deleteToken() {
        Log.d(TAG, "deleting user token")
        preferencesRepository.deleteToken()
    }

    /**
     * Passes the repository's result through, including null, without logging.
     */
    override suspend fun getToken(): String? {
        return preferencesRepository.getToken()
    }

    override suspend fun setToken(token: String) {
        Log.d(TAG, "saving user token")
        preferencesRepository.saveToken(token)
    }
}
