/*
 * Gives the app one Retrofit service for the chosen server URL, built on an OkHttp client with an
 * auth interceptor and a kotlinx JSON converter that skips unknown keys. The service and the URL
 * it was built for sit in the companion, so every instance shares them. Token calls pass straight
 * to the session manager. initialize must run before apiService is read, because it is lateinit.
 */
package com.brilemex.mmarchiver.network

import android.util.Log

import kotlinx.serialization.json.Json

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class MmApiClientImpl(private val sessionManager: SessionManager) :
    MmApiClient {

    companion object {
        private var serverUrl: String? = null
        private var apiService: MmApiService? = null

        fun getApiService(serverUrl: String, authInterceptor : Interceptor) : MmApiService {
            // A new service is built only when none is cached or the URL differs. With the same
            // URL the cached service is returned, and it keeps the interceptor of whichever
            // instance built it.
            if (apiService == null || Companion.serverUrl != serverUrl) {
                synchronized(this) {
                    Log.d(this::class.simpleName, "initializing retrofit client")
                    val okHttpClient = OkHttpClient.Builder()
                        .addInterceptor(authInterceptor)
                        .build()

                    val json = Json { ignoreUnknownKeys = true }

                    val retrofit = Retrofit.Builder()
                        .baseUrl(serverUrl)
                        .addConverterFactory(
                            json.asConverterFactory(
                                "application/json".toMediaType()
                            )
                        )
                        .client(okHttpClient)
                        .build()
                    apiService = retrofit.create(MmApiService::class.java)
                    Companion.serverUrl = serverUrl
                }
            }
            return apiService!!
        }
    }

    /**
     * Shares the session manager, so each request reads the current token.
     */
    private val authInterceptor = MmAuthInterceptor(sessionManager)

    override lateinit var apiService: MmApiService

    override suspend fun getToken() : String? {
        return sessionManager.getToken()
    }

    override suspend fun setToken(token: String?) {
        sessionManager.setToken(token)
    }

    override suspend fun deleteToken() {
        sessionManager.deleteToken()
    }

    override fun initialize(serverUrl: String) {
        apiService = MmApiClientImpl.getApiService(serverUrl, authInterceptor)
    }

    /**
     * Returns the URL of the most recently built service across all instances, or null before any
     * initialize.
     */
    override fun getServerUrl() : String? {
        return serverUrl
    }
}
