/*
 * Collects files and directories into a list, then writes them into one xz-compressed tar archive.
 * When addFile resolves a format from a file's lowercased extension, the file is unpacked by that
 * format into a subdirectory of workingDir, and that subdirectory is recorded in place of the
 * file. Otherwise the file is recorded as it is. write streams every recorded item into the
 * archive and then deletes the extraction directories, so all addFile calls must come before
 * write.
 */
package archive

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import net.axolotl.zippier.ZipFile
import net.axolotl.zippier.ZipFormat

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ArchiveWriter : ZipFile {
    @JvmField
    val target: File
    @JvmField
    val workingDir: File
    @JvmField
    val resolver: (String) -> ZipFormat?
    @JvmField
    var logger: Logger
    @JvmField
    val entries: ArrayList<File>
    @JvmField
    val extractionDirs = HashSet<File>()

    override fun addFile(file: File): ZipFile {
        // Missing paths are rejected before anything is recorded.
        if (!file.exists()) throw FileNotFoundException("no file found for processing at ${file.absolutePath}")
        if (file.isDirectory) {
            entries.add(file)
            return this
        }
        val absolutePath = file.absolutePath
        val extensionIndex = FilenameUtils.indexOfExtension(absolutePath)
        // The extension is taken after the last dot and lowercased, so "/in/Data.ZIP" resolves
        // with "zip"; a name with no dot resolves with "".
        val extension = (if (extensionIndex == -1) "" else absolutePath.substring(extensionIndex + 1)).lowercase()
        val format = resolver(extension)
        if (format != null) {
            logger.debug("found format for $extension")
            // The subdirectory keeps the full name, including its extension, so "/in/data.zip"
            // unpacks into workingDir/data.zip.
            val dir = FilenameUtils.getName(file.absolutePath)
            val outDir = File(workingDir, dir)
            entries.add(outDir)
            extractionDirs.add(outDir)
            // This writer is passed to the format, so the format can call back into this writer
            // while unpacking.
            format.uncompress(file, outDir, this)
        } else {
            entries.add(file)
        }
        return this
    }

    override fun write() {
        // For a target of "out", the archive is written to "out.tar.xz".
        val destination = target.toString() + ".tar.xz"

        logger.debug("creating archive at $destination")

        // Tracks the most recently deleted extraction directory.
        var lastItem: File? = null

        val tarOut = try {
            TarArchiveOutputStream(XZCompressorOutputStream(FileOutputStream(destination)))
        } catch (e: IOException) {
            logger.error("failed to create archive at $destination")
            throw e
        }

        try {
            for (item in entries) {
                val currentWD = workingDir.canonicalPath
                val filePath = item.canonicalPath
                // An item under workingDir is named by its path relative to it, keeping the
                // leading separator: with workingDir /w, the item /w/data.zip gets the name
                // "/data.zip". Any other item is named only by its file name.
                val name = if (filePath.startsWith(currentWD, false)) {
                    filePath.removePrefix(currentWD)
                } else {
                    FilenameUtils.getName(filePath)
                }
                val entry = TarArchiveEntry(item, name)
                logger.debug("adding entry {} to archive file", entry)
                tarOut.putArchiveEntry(entry)
                // Directories get a header entry only; file contents are copied in full.
                if (item.isFile) {
                    item.inputStream().use {
                        it.copyTo(tarOut)
                    }
                }
                tarOut.closeArchiveEntry()
            }
        } finally {
            // the archive is finished and the extraction directories removed even when adding an entry failed
            tarOut.finish()
            tarOut.close()

            for (item in entries) {
                // only the directories that addFile unpacked into are removed, not ones the caller added
                if (item.isDirectory && item in extractionDirs) {
                    val itemPath = item.absolutePath
                    val lastPath = lastItem?.absolutePath
                    // skip directories already removed together with the previously deleted one
                    if (lastPath != null &&
                        (itemPath == lastPath || itemPath.startsWith(lastPath + File.separator, false))
                    ) {
                        continue
                    }
                    logger.debug("deleting extraction directory {}", item)
                    // Deleting a directory also removes everything nested inside it.
                    FileUtils.deleteDirectory(item)
                    lastItem = item
                }
            }
        }
    }

    constructor(target: File, workingDir: File, resolver: (String) -> ZipFormat?) {
        this.target = target
        this.workingDir = workingDir
        this.resolver = resolver

        logger = LoggerFactory.getLogger(ArchiveWriter::class.simpleName)
        entries = ArrayList<File>()
    }
}
