/*
 * Checks how LaunchFiles.pick chooses the file to launch in an installed folder. An .m3u comes
 * first, then a .cue at any depth and in any case, and otherwise the largest file; a plain file or
 * an empty folder comes back as given.
 */
package app.evterix.storage

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test

class LaunchFilesTest {
    /**
     * Builds a fresh temp folder of zero-filled files with the given sizes, creating subfolders
     * for nested names.
     */
    private fun dir(vararg files: Pair<String, Int>): File = Files.createTempDirectory("set").toFile().apply {
        files.forEach { (name, size) -> File(this, name).apply { parentFile.mkdirs() }.writeBytes(ByteArray(size)) }
    }

    @Test fun picksM3uThenCueThenTheLargestFile() {
        // The .m3u wins even though d1.bin is the largest file and a .cue is present.
        val m3u = dir("d1.bin" to 9, "d1.cue" to 1, "set.m3u" to 1)
        assertEquals(File(m3u, "set.m3u"), LaunchFiles.pick(m3u))
        // A .CUE in a subfolder beats a larger .bin, so the search goes into subfolders and
        // ignores case.
        val cue = dir("track.bin" to 9, "sub/game.CUE" to 1)
        assertEquals(File(cue, "sub/game.CUE"), LaunchFiles.pick(cue))
        val big = dir("readme.txt" to 2, "game.iso" to 8)
        assertEquals(File(big, "game.iso"), LaunchFiles.pick(big))
        val single = File(big, "readme.txt")
        assertEquals(single, LaunchFiles.pick(single))
        val empty = dir()
        assertEquals(empty, LaunchFiles.pick(empty))
    }
}
