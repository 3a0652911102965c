package start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: `mvn -q test -Dtest=Start -Dscript=start.txt` runs the script's lines as the Unity game would
 * (see Host). Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun run() {
        Host().run(File(System.getProperty("script") ?: "start.txt").readLines())
    }
}
