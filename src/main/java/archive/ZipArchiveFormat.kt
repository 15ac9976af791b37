/*
 * Extracts a zip archive into a target directory and registers every extracted file or directory
 * with the given ZipFile. uncompress makes sure the target exists, then walks the entries in
 * stream order. For each entry it resolves the name to a canonical path, rejects any path outside
 * the target, creates a directory or copies the bytes, and then calls addFile. Any failure throws
 * and stops extraction, leaving earlier entries on disk.
 */
package archive

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipException
import java.util.zip.ZipInputStream

import net.axolotl.zippier.ZipFile
import net.axolotl.zippier.ZipFormat

import org.slf4j.LoggerFactory

class ZipArchiveFormat : ZipFormat {
    override fun getExtension() = "zip"

    override fun uncompress(inFile: File, targetPath: File, outFile: ZipFile) {
        log.debug("processing zip archive ${inFile.absolutePath}")

        if (!targetPath.isDirectory && !targetPath.mkdirs()) {
            throw ZipException("failed to create target directory $targetPath")
        }

        ZipInputStream(FileInputStream(inFile)).use { zipInputStream ->
            var zipEntry = zipInputStream.nextEntry
            while (zipEntry != null) {
                log.debug("processing zip entry {}", zipEntry)

                val newFile = File(targetPath, zipEntry.name)
                val destFilePath = newFile.canonicalPath
                val destDirPath = targetPath.canonicalPath

                // Reject entries that would resolve outside the target directory
                if (!destFilePath.startsWith(destDirPath + File.separator)) {
                    // The appended separator makes a target of /out/dir reject an entry resolving
                    // to /out/dir2/a, even though that path shares the bare prefix; it also
                    // rejects an entry resolving to /out/dir itself.
                    throw ZipException("bad file name $newFile")
                }

                if (zipEntry.isDirectory) {
                    if (!newFile.isDirectory && !newFile.mkdirs()) {
                        throw ZipException("failed to create entry directory $newFile")
                    }
                } else {
                    val parent = newFile.parentFile
                    // Parents are created here because an archive may list a file before its
                    // directory entry, or with no directory entry at all.
                    if (parent != null && !parent.isDirectory && !parent.mkdirs()) {
                        throw IOException("failed to create directory $parent")
                    }
                    // copyTo reads only up to the end of the current entry, so the stream stays
                    // positioned for nextEntry.
                    FileOutputStream(newFile).use { os -> zipInputStream.copyTo(os) }
                }

                outFile.addFile(newFile)

                zipEntry = zipInputStream.nextEntry
            }
        }
    }

    private val log = LoggerFactory.getLogger(ZipArchiveFormat::class.qualifiedName)
}
