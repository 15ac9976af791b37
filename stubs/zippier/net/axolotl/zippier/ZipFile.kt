// Stand-in for the zippier library's ZipFile (no registry serves the library): the members the app calls.
package net.axolotl.zippier

import java.io.File

/**
 * An archive being built: files are added, then written out at once.
 */
interface ZipFile {
    fun addFile(file: File): ZipFile

    fun write()
}
