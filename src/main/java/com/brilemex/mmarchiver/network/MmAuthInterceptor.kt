/*
 * Adds a bearer Authorization header to each outgoing request when the session manager holds a
 * token. It blocks the OkHttp thread while the suspend lookup runs. With a null token the request
 * goes out unchanged.
 */
package com.brilemex.mmarchiver.network

import android.util.Log

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response

class MmAuthInterceptor(private val sessionManager: SessionManager) : Interceptor {

    private val TAG = this::class.simpleName

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()

        runBlocking {
            sessionManager.getToken()
        }?.let { token ->
            Log.d(TAG, "adding token to request")
            newRequest.header("Authorization", "Bearer $token")
        }

        return chain.proceed(newRequest.build())
    }
}
