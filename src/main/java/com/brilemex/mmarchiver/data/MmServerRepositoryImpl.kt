/*
 * Runs calls to the server through MmApiClient's service on the IO dispatcher and returns an
 * MmApiResult instead of throwing. Each public method passes a lambda to makeApiCall, which turns
 * exceptions into result cases. The auth token is held by apiClient: login sets it, and logout and
 * an unauthorized status clear it.
 */
package com.brilemex.mmarchiver.data

import android.util.Log
import com.brilemex.mmarchiver.data.MmServerRepositoryKt.HTTP_CODE_UNAUTHORIZED
import com.brilemex.mmarchiver.data.MmServerRepositoryKt.TOKEN_HEADER
import com.brilemex.mmarchiver.network.MmApiClient
import com.brilemex.mmarchiver.network.MmApiService
import com.brilemex.mmarchiver.network.MmChannelInfo
import com.brilemex.mmarchiver.network.MmFileSearchResult
import com.brilemex.mmarchiver.network.MmFilesSearchTerms
import com.brilemex.mmarchiver.network.MmLoginRequest
import com.brilemex.mmarchiver.network.MmUserInfo
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * MmServerRepository implementation using MmApiClient
 */
class MmServerRepositoryImpl(private val apiClient: MmApiClient) : MmServerRepository {
    private val TAG = MmServerRepositoryImpl::class.java.simpleName

    /**
     * Maps failures as follows: an IOException becomes NetworkError, an HttpException with code
     * HTTP_CODE_UNAUTHORIZED becomes Unauthorized, any other HttpException becomes Error with its
     * response, and anything else becomes Error(null).
     */
    private suspend fun <T> makeApiCall(
        apiCall: suspend (apiService: MmApiService) -> T,
    ): MmApiResult<T> {
        return withContext(Dispatchers.IO) {
            try {
                MmApiResult.Success(apiCall(apiClient.apiService))
            } catch (e: Throwable) {
                Log.e(TAG, "exception during API call: $e")
                return@withContext when (e) {
                    is IOException -> MmApiResult.NetworkError
                    is HttpException -> {
                        val response = e.response()
                        // Only an unauthorized code with a response present becomes Unauthorized.
                        // A 403, for example, falls through to Error.
                        if (response != null && response.code() == HTTP_CODE_UNAUTHORIZED) {
                            MmApiResult.Unauthorized(response)
                        } else {
                            MmApiResult.Error(ErrorResponse(e.response()))
                        }
                    }
                    else -> MmApiResult.Error(null)
                }
            }
        }

    }

    override suspend fun initialize(serverUrl: String) {
        apiClient.initialize(serverUrl)
        Log.i(TAG, "API client initialized for server at $serverUrl")
    }

    override fun getServerUrl(): String? = apiClient.getServerUrl()


    override suspend fun status(): MmApiResult<MmUserInfo> {
        // With no stored token, returns Error(null) without contacting the server.
        apiClient.getToken()
            ?: return MmApiResult.Error(null)
        return makeApiCall { apiService ->
            apiService.getUser()
        }.also { result ->
            if (result is MmApiResult.Unauthorized) {
                // A rejected token is removed, so the next status call returns Error(null) at
                // once.
                apiClient.deleteToken()
            }
        }
    }

    override suspend fun login(username: String, password: String): MmApiResult<Unit> {
        // Clearing first means a failed login leaves no earlier token stored.
        apiClient.deleteToken()
        return makeApiCall { apiService ->
            val loginRequest = MmLoginRequest(username = username, password = password)
            val loginResponse = apiService.login(loginRequest)
            val token = if (loginResponse.isSuccessful ) {
                Log.d(TAG, "server returned success")
                loginResponse.headers()[TOKEN_HEADER]
            } else null

            Log.d(TAG, "token received: ${token != null}")
            if (token != null) {
                apiClient.setToken(token)
            } else {
                // Throwing routes both a failed response and a successful one without the token
                // header through makeApiCall's mapping, so an unauthorized login comes back as
                // Unauthorized.
                throw HttpException(loginResponse)
            }
        }
    }

    override suspend fun logout() {
        makeApiCall { apiService ->
            apiService.logout()
        }
        // The token is removed whatever the server call returned, because logout ignores that
        // result.
        apiClient.deleteToken()
    }

    override suspend fun getChannels(): MmApiResult<List<MmChannelInfo>> {
        return makeApiCall { apiService ->
            apiService.getChannels()
        }
    }

    /**
     * The channel name is sent as an "in:" search term, so "general" becomes "in:general".
     */
    override suspend fun searchFiles(teamId: String, channelName: String): MmApiResult<MmFileSearchResult> {
        return makeApiCall { apiService ->
            apiService.searchFiles(teamId, MmFilesSearchTerms("in:${channelName}"))
        }
    }

    override suspend fun getFile(id: String, mimeType :String): MmApiResult<InputStream> {
        return makeApiCall { apiService ->
            val response = apiService.getFile(id, mimeType)
            val stream = if (response.isSuccessful) {
                response.body()?.byteStream()
            } else null
            // A failed response or a null body is thrown so that it maps to Error or Unauthorized;
            // otherwise the caller receives the body's stream unread.
            stream ?: throw HttpException(response)
        }
    }
}
