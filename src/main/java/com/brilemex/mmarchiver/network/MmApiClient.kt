/*
 * Client holding the server URL set through initialize, the service used for calls, and a token.
 */
package com.brilemex.mmarchiver.network

/**
 * Token methods suspend.
 */
interface MmApiClient {
  fun getServerUrl(): String?

  fun initialize(serverUrl: String)

  val apiService: MmApiService

  suspend fun setToken(token: String?)

  suspend fun getToken(): String?

  suspend fun deleteToken()
}
