/*
 * Launches MainActivity logged out, so Navigation opens the Login page, and drives it through the
 * UI against a StubBackend. A test ticks the agreement toggle, opens the phone form, enters a
 * number and requests a code. It then types the code the backend issued, or a different one, and
 * checks the resulting page and UserManager's login state. `backOnMain` confirms the Login page
 * has closed, and the WeChat tests rely on WeChat not being installed in the test environment.
 */
package cn.belvatia.gallon.ui.login

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.MainActivity
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Login page as Navigation shows it: Main opens it for a logged-out user. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val backend = StubBackend().start()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun showLogin() {
        // Logging out before launch makes Main open the Login page, which this waits for.
        UserManager.logout()
        scenario = Fixtures.launch()
        rule.waitUntilAtLeastOneExists(hasText("手机号登录"), TIMEOUT)
    }

    @After
    fun stop() {
        // The activity is closed before the backend it talks to is stopped.
        scenario.close()
        backend.stop()
    }

    /** The Login page has left and Main shows again. */
    private fun backOnMain() {
        rule.waitUntilAtLeastOneExists(hasText("消耗"), TIMEOUT)
        rule.onNodeWithText("手机号登录").assertDoesNotExist()
    }

    private fun openPhoneFormAndSendCode(phone: String) {
        // onNode needs exactly one match, so the agreement control must be the page's only
        // toggleable node; ticking it comes first because phone login is refused without
        // agreement.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("手机号登录").performClick()
        // At this point the phone number field is the only text field.
        rule.onNode(hasSetTextAction()).performTextInput(phone)
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitUntilExactlyOneExists(hasText("输入验证码"), TIMEOUT)
    }

    @Test
    fun phoneLoginStoresTheUserAndCloses() {
        // The spaced number with its country code must normalise to 13800000011, the number the
        // code is read back for.
        openPhoneFormAndSendCode("+86 138 0000 0011")
        rule.onNodeWithText("重新发送", substring = true).assertIsDisplayed()
        // The code field is now the only editable field, and the backend reports the code it
        // issued for this number.
        rule.onNode(hasSetTextAction()).performTextInput(backend.issuedCode("13800000011")!!)
        rule.onNodeWithText("登录").performClick()
        backOnMain()
        assertEquals("13800000011", UserManager.userFlow.value?.phone)
        assertTrue(UserManager.isLoggedIn())
    }

    @Test
    fun phoneLoginWithoutAgreementAsksToAgreeFirst() {
        rule.onNodeWithText("手机号登录").performClick()
        rule.onNodeWithText("请先同意《服务条款》和《隐私政策》").assertIsDisplayed()
        // No text field exists, so the phone form never opened.
        assertEquals(0, rule.onAllNodesWithSetText().size)
    }

    @Test
    fun wrongCodeShowsTheServerMessageAndStays() {
        openPhoneFormAndSendCode("13800000012")
        // Picks whichever of two codes is not the issued one, so the login is sure to fail.
        val wrong = if (backend.issuedCode("13800000012") == "111111") "222222" else "111111"
        rule.onNode(hasSetTextAction()).performTextInput(wrong)
        rule.onNodeWithText("登录").performClick()
        rule.waitUntilExactlyOneExists(hasText("验证码错误"), TIMEOUT)
        rule.onNodeWithText("输入验证码").assertIsDisplayed()
        assertFalse(UserManager.isLoggedIn())
    }

    @Test
    fun backReturnsToLandingAndCloseLeaves() {
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("手机号登录").performClick()
        rule.onNodeWithText("获取验证码").assertIsDisplayed()
        rule.onNodeWithContentDescription("返回").performClick()
        rule.onNodeWithText("微信登录").assertIsDisplayed()
        rule.onNodeWithContentDescription("关闭").performClick()
        backOnMain()
    }

    @Test
    fun wechatLoginWithoutWechatShowsNotInstalled() {
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("微信登录").performClick()
        rule.waitUntilExactlyOneExists(hasText("未安装微信"), TIMEOUT)
        assertFalse(UserManager.isLoggedIn())
    }

    private companion object {
        const val TIMEOUT = 15_000L
    }

    /**
     * Returns the matching nodes as a list, so callers can count the editable fields.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithSetText() =
        onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
}
