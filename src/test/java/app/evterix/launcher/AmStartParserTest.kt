/*
 * Checks that AmStartParser turns an am start style template into a LaunchSpec, filling {name}
 * placeholders from the given map and recording anything it cannot use.
 */
package app.evterix.launcher

import org.junit.Assert.assertEquals
import org.junit.Test

class AmStartParserTest {
    @Test
    fun templateBecomesIntentSpec() {
        // The class .Main expands against the package; {tags.slot} has no value, so the --ei SLOT
        // extra is left out and its name recorded, while --bogus is kept as unknown.
        val spec = AmStartParser.parse(
            "-n com.retroarch/.Main -a android.intent.action.VIEW -d {file.uri} -e ROM {file.path} " +
                "--ez SAFE 1 --ei SLOT {tags.slot} -f 0x10 --activity-clear-top --bogus",
            mapOf("file.uri" to "content://x/a.sfc", "file.path" to "/s/a.sfc"),
        )
        assertEquals(LaunchSpec.Component("com.retroarch", "com.retroarch.Main"), spec.component)
        assertEquals("content://x/a.sfc", spec.data)
        assertEquals(
            listOf(LaunchSpec.Extra.Str("ROM", "/s/a.sfc"), LaunchSpec.Extra.Bool("SAFE", true)),
            spec.extras,
        )
        // The number given to -f and the flag from --activity-clear-top are combined with or.
        assertEquals(0x10 or AmStartParser.FLAG_ACTIVITY_CLEAR_TOP, spec.flags)
        assertEquals(listOf("tags.slot"), spec.missingVariables)
        assertEquals(listOf("--bogus"), spec.unknownTokens)
    }
}
