package start

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StartTest {
    // The README's example script: through the tutorial to the login screen, then the game closes the window.
    @Test fun exampleScriptRunsAndTheGameHearsTheWindowClose() {
        val out = mutableListOf<String>()
        val host = Host { out += it }
        host.run(File("start.txt").readLines())
        assertTrue(out.joinToString("\n"), out.none { "cannot run" in it })
        assertTrue(out.any { it.startsWith("  shows:") && "[Email address]" in it })
        assertEquals("windowDidDismiss()", host.heard.last())
    }
}
