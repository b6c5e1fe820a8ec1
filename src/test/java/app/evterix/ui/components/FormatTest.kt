/*
 * Checks that formatBytes steps up by 1024 with one decimal from KB and stops at TB. It also
 * checks that formatDuration shows seconds under a minute, then minutes, then hours with minutes.
 */
package app.evterix.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test

class FormatTest {
    @Test
    fun bytesStepUpByUnitsOf1024() {
        assertEquals(listOf("1023 B", "1.0 KB", "1.5 MB", "5.0 GB", "2048.0 TB"),
            listOf(1023L, 1024L, 1536L * 1024, 5L shl 30, 2048L shl 40).map(::formatBytes))
    }

    @Test
    fun durationsShowTheLargestUnits() {
        // 8100 seconds is 2 hours 15 minutes, and 3600 seconds still shows a zero minutes part.
        assertEquals(listOf("0秒", "59秒", "1分钟", "1小时0分钟", "2小时15分钟"),
            listOf(0L, 59L, 60L, 3600L, 8100L).map(::formatDuration))
    }
}
