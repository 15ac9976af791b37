/*
 * Helpers for the local test server. They provide one fixed account, a start function that first
 * writes the served files into a data folder, and a builder for small zip archives.
 */
package com.brilemex.mmarchiver

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import mmstub.MmStandInServer

/** The stand-in chat server's one account. */
const val USERNAME = "alice"
const val PASSWORD = "secret"

/**
 * Starts the chat-server stand-in on a free port of 127.0.0.1, serving files given by their
 * "team/channel/name" paths.
 */
fun startStandIn(dataDir: File, files: Map<String, ByteArray>): MmStandInServer {
    for ((path, bytes) in files) {
        // Creates the team and channel folders before writing the bytes; an existing file is
        // overwritten.
        File(dataDir, path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
    }
    return MmStandInServer.start(0, dataDir.toPath(), mapOf(USERNAME to PASSWORD))
}

/** A zip archive of the given entry names and texts. */
fun zipOf(vararg entries: Pair<String, String>): ByteArray {
    val bytes = ByteArrayOutputStream()
    // use closes the ZipOutputStream, which writes the archive's closing records, so toByteArray
    // must come after it.
    ZipOutputStream(bytes).use { zip ->
        for ((name, text) in entries) {
            zip.putNextEntry(ZipEntry(name))
            zip.write(text.toByteArray())
            zip.closeEntry()
        }
    }
    return bytes.toByteArray()
}
