// Stand-in for the zippier library's ZipFormat (no registry serves the library): the members the app calls.
package net.axolotl.zippier

import java.io.File

/**
 * An input format that is unpacked into the archive instead of stored as it is.
 */
interface ZipFormat {
    /** The lowercase file extension, without the dot, that this format reads. */
    fun getExtension(): String

    /** Unpacks inFile under targetPath and adds what it unpacked to outFile. */
    fun uncompress(inFile: File, targetPath: File, outFile: ZipFile)
}
