/*
 * Wraps an API call's outcome as a success with a value, an optional error body, an unauthorized
 * raw response, or a network failure.
 */
package com.brilemex.mmarchiver.data

import retrofit2.Response

sealed class MmApiResult<out T> {
    data class Success<out T>(val value: T) : MmApiResult<T>()
    data class Error(val error: ErrorResponse? = null) : MmApiResult<Nothing>()
    data class Unauthorized(val response: Response<*>) : MmApiResult<Nothing>()
    data object NetworkError : MmApiResult<Nothing>()
}
