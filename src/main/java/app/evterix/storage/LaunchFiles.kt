package app.evterix.storage

import java.io.File

/**
 * After an archive is extracted, pick the file the emulator should actually be
 * handed: the .m3u for multi-disc sets, else the .cue for cue/bin sets, else
 * the largest file (the ROM itself).
 */
internal object LaunchFiles {
    fun pick(dir: File): File {
        if (dir.isFile) return dir
        val files = dir.walkTopDown().filter { it.isFile }.toList()
        // An empty directory falls back to dir itself; with several .m3u or .cue files, the first
        // in walk order wins.
        return files.firstOrNull { it.extension.equals("m3u", true) }
            ?: files.firstOrNull { it.extension.equals("cue", true) }
            ?: files.maxByOrNull { it.length() }
            ?: dir
    }
}
