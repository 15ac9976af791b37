/*
 * Builds a ZipManager from an optional JSON asset and the app cache directory, and picks a storage
 * directory once at construction. zipFile joins a name to that directory and hands the absolute
 * path to the manager.
 */
package com.brilemex.mmarchiver.worker

import android.content.Context
import android.os.Environment
import archive.ZipManager
import com.brilemex.mmarchiver.worker.ZipArchiverKt.ARCHIVER_CONFIG
import dalvik.system.PathClassLoader
import net.axolotl.zippier.ZipFile
import org.json.JSONObject
import java.io.File

class ZipArchiver(context: Context) {
    private val zipManager: ZipManager
    private val archiveDir: File

    init {
        val config = try {
            context.assets.open(ARCHIVER_CONFIG).bufferedReader().use {
                JSONObject(it.readText())
            }
        } catch (e: Exception) {
            // A missing or malformed asset leaves an empty config instead of failing construction.
            JSONObject()
        }

        zipManager = ZipManager(context.cacheDir.absolutePath, config) { libDir ->
            PathClassLoader(libDir, this.javaClass.classLoader)
        }

        // External app storage is used only when it is mounted and getExternalFilesDir returns
        // non-null; otherwise internal filesDir is used.
        archiveDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.getExternalFilesDir(null) ?: context.filesDir
        } else {
            context.filesDir
        }
    }

    fun zipFile(fileName: String): ZipFile {
        val file = File(archiveDir, fileName)
        return zipManager.zipFile(file.absolutePath)
    }
}
