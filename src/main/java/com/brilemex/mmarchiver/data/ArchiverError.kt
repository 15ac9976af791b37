/*
 * Error codes for the archiver, with a parser that turns a stored name back into a constant
 * without throwing.
 */
package com.brilemex.mmarchiver.data

enum class ArchiverError {
    NONE,
    MISSING_PARAM,
    CONNECTION_FAILED,
    API_EXCEPTION,
    UNAUTHORIZED,
    LOGIN_FAILED,
    GET_CHANNELS_FAILED,
    SEARCH_FILES_FAILED,
    GET_FILE_FAILED,
    FILE_DOWNLOAD_FAILED,
    FILE_ARCHIVE_FAILED,
    UNKNOWN;

    fun isNone(): Boolean = this == NONE

    companion object {
        /**
         * Null maps to NONE, and any text that is not an exact, case-sensitive constant name, such
         * as "none", maps to UNKNOWN instead of throwing.
         */
        fun fromString(value: String?): ArchiverError {
            return try {
                value?.let { ArchiverError.valueOf(it) } ?: ArchiverError.NONE
            } catch (e: IllegalArgumentException) {
                ArchiverError.UNKNOWN
            }
        }
    }
}
