/*
 * Robolectric tests of the first-launch welcome page. The rule launches MainActivity itself before
 * each test without recording consent, so the welcome page is what appears.
 */
package cn.belvatia.gallon

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstLaunchShowsWelcomeWithBothButtons() {
        rule.onNodeWithText("欢迎使用加仑油耗").assertIsDisplayed()
        rule.onNodeWithText("同意并继续").assertIsDisplayed()
        rule.onNodeWithText("不同意").assertIsDisplayed()
    }

    @Test
    fun disagreeFinishesTheActivity() {
        rule.onNodeWithText("不同意").performClick()
        rule.waitForIdle()
        // Disagreeing is expected to finish the activity rather than open another screen.
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun termsLinkShowsTheTermsText() {
        rule.onNodeWithText("《服务条款》").performClick()
        rule.onNodeWithText("服务条款").assertIsDisplayed()
        rule.onNodeWithText("一、服务内容").assertIsDisplayed()
        // The list line is matched with the bullet prefix that list items get when rendered.
        rule.onNodeWithText("• 你可以使用手机号验证码或微信登录。").assertIsDisplayed()
    }

    @Test
    fun privacyLinkLoadsThePolicyInTheWebView() {
        rule.onNodeWithText("《隐私政策》").performClick()
        rule.waitForIdle()
        // The WebView is found by walking the window's views, and the URL comes from its
        // Robolectric shadow.
        val webView = findWebView(rule.activity.window.decorView)!!
        assertEquals("https://m.autoapp.example/policy-privacy2.html", shadowOf(webView).lastLoadedUrl)
    }

    /**
     * Depth-first, returning the first WebView in child order.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
