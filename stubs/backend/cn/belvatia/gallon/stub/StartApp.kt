// The start command's runner (not a test): starts the stand-in backend, then the app in its host,
// Robolectric, as Android starts it (GallonApplication from the manifest, then the launcher
// activity); writes a PNG of the screen, prints its path and the texts on screen.
package cn.belvatia.gallon.stub

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import cn.belvatia.gallon.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val backend = StubBackend().start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitForIdle()
        val file = File("target/start/screen.png").absoluteFile.apply { parentFile.mkdirs() }
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Backend stand-in: ${backend.baseUrl}")
        println("Screen: ${file.path}")
        println("Texts on screen:")
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        backend.stop()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.children.flatMap { texts(it) }
}
