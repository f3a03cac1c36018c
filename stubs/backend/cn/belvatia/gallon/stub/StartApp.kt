// The start command's runner (not a test): starts the stand-in backend, then the app in its host,
// Robolectric, as Android starts it (GallonApplication from the manifest, then the launcher
// activity). The first launch shows Welcome; after agreeing and logging in by phone on the Login
// page that Main opens, a second launch (consent given) opens Main. Each screen is written as a PNG
// and its texts are printed.
package cn.belvatia.gallon.stub

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import cn.belvatia.gallon.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val backend = StubBackend().start()

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        println("Backend stand-in: ${backend.baseUrl}")
        val first = ActivityScenario.launch(MainActivity::class.java)
        show("First launch", "welcome.png")
        rule.onNodeWithText("同意并继续").performClick()
        rule.waitUntilAtLeastOneExists(hasText("手机号登录"), 15_000)
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("手机号登录").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(PHONE)
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitUntilAtLeastOneExists(hasText("输入验证码"), 15_000)
        rule.onNode(hasSetTextAction()).performTextInput(backend.issuedCode(PHONE)!!)
        rule.onNodeWithText("登录").performClick()
        rule.waitUntilAtLeastOneExists(hasText("添加车辆"), 15_000)
        first.close()

        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntilAtLeastOneExists(hasText("添加车辆"), 15_000)
            show("Second launch (consent given, logged in as $PHONE)", "screen.png")
        }
        backend.stop()
    }

    private fun show(title: String, name: String) {
        rule.waitForIdle()
        val file = File("target/start/$name").absoluteFile.apply { parentFile.mkdirs() }
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$title — screen: ${file.path}")
        println("Texts on screen:")
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.children.flatMap { texts(it) }

    private companion object {
        const val PHONE = "13900000000"
    }
}
