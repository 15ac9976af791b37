/*
 * Wraps a deferred call as a no-argument function. The two stored values are kept untyped until
 * invoke runs, then cast to the types the chosen target expects and passed on. The kind number
 * picks among app targets, such as building the worker repository or the main screen content, and
 * among serialization, HTTP/2 and WebSocket routines.
 */
package com.brilemex.mmarchiver.data

import android.content.Context

import com.brilemex.mmarchiver.ui.screen.MainScreenViewModel
import com.brilemex.mmarchiver.ui.screen.MmArchiverUiState
import com.brilemex.mmarchiver.ui.screen.mainScreenContent

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.D_2

import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.internal.JsonNamesMapKt

import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.ws.RealWebSocket

// Runs one of several two-argument functions, chosen by kind, with the captured arguments.
class ThunkDispatcher(val first: Any?, val kind: Int, val second: Any?) : Function0<Any?> {

    override fun invoke(): Any? {
        // Kinds 0 through 8 each map to one target. Any other value, negatives included, falls to
        // the last branch.
        return when (kind) {
            // A wrong type in first or second throws ClassCastException here at invoke time, not
            // when the object is built.
            0 -> DefaultAppContainer.createWorkerRepository(first as Context, second as DefaultAppContainer)
            1 -> mainScreenContent(first as MmArchiverUiState, second as MainScreenViewModel)
            // Argument order differs by branch: for kinds 2 and 4 the String comes first, for kind
            // 3 it comes second.
            2 -> SealedClassSerializer.c(first as String, second as SealedClassSerializer<*>)
            3 -> EnumSerializer.a(first as EnumSerializer<*>, second as String)
            4 -> ObjectSerializer.b(first as String, second as ObjectSerializer<*>)
            5 -> JsonNamesMapKt.a(first as SerialDescriptor, second as Json)
            6 -> JsonNamesMapKt.b(first as SerialDescriptor, second as JsonNamingStrategy)
            7 -> Http2Connection.ReaderRunnable.d(first as Http2Connection, second as Http2Stream)
            8 -> Http2Connection.ReaderRunnable.c(first as Http2Connection, second as D_2)
            else -> RealWebSocket.d(first as D_2, second as D_2)
        }
    }
}
