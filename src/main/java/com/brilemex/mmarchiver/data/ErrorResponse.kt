package com.brilemex.mmarchiver.data

import retrofit2.Response

/**
 * Wraps an optional Retrofit response of any body type; it defaults to null.
 */
data class ErrorResponse(
    val response: Response<*>? = null
)
