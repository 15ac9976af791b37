/*
 * Keeps a table from file extension to ZipFormat and hands a lookup into it to every ArchiveWriter
 * it creates. The zip format goes in first. Class names in the config's "formats" array are then
 * loaded through the ClassLoader that loader returns for "libraryPath", and each is built with its
 * no-argument constructor. A later entry with the same extension replaces an earlier one, the zip
 * entry included.
 */
package archive

import java.io.File

import net.axolotl.zippier.ZipFile
import net.axolotl.zippier.ZipFormat

import org.json.JSONObject

/**
 * Makes the archives. Zip inputs are always unpacked; the config may name further ZipFormat classes
 * ("formats") that are loaded from a library folder ("libraryPath") through loader. An empty config
 * means zip alone.
 */
class ZipManager(workingDir: String, config: JSONObject, loader: (String) -> ClassLoader) {
    private val workingDir = File(workingDir)
    private val formats = HashMap<String, ZipFormat>()

    init {
        val zip = ZipArchiveFormat()
        formats[zip.getExtension()] = zip

        val classNames = config.optJSONArray("formats")
        if (classNames != null && classNames.length() > 0) {
            // This line runs only when formats is non-empty, and getString throws if libraryPath
            // is missing.
            val classLoader = loader(config.getString("libraryPath"))
            for (i in 0 until classNames.length()) {
                // This throws if the class is not found, has no no-argument constructor or is not
                // a ZipFormat, and no later name is then loaded.
                val format = classLoader.loadClass(classNames.getString(i))
                    .getDeclaredConstructor().newInstance() as ZipFormat
                formats[format.getExtension()] = format
            }
        }
    }

    /**
     * An archive that is written to path plus ".tar.xz", unpacking inputs under the working folder.
     */
    fun zipFile(path: String): ZipFile = ArchiveWriter(File(path), workingDir) { extension -> formats[extension] }
}
