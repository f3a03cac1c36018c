/*
 * Covers ProfileScreen against a StubBackend, signed out and signed in. `loginWithCar` logs in and
 * seeds one car with one expense, `show` renders the screen with callbacks that append to
 * `opened`, and tests check what loads, which callbacks fire and what reaches the backend. The
 * avatar test passes its own ProfileViewModel so it can call the upload directly and read the
 * resulting state. The feedback test uses the activity's content resolver and Robolectric's
 * activity-result shadow to answer the image picker. The last test checks
 * ProfileUiState.Success.isLogin directly.
 */
package cn.belvatia.gallon.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.AddCar
import cn.belvatia.gallon.CarDetailRoute
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.Login
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import cn.belvatia.gallon.theme.GallonTheme
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val backend = StubBackend().start()
    private val opened = mutableListOf<Any>()
    private var carId = 0

    @Before
    fun signedOut() = UserManager.logout()

    @After
    fun stop() = backend.stop()

    private fun loginWithCar() {
        Fixtures.login(backend)
        carId = Fixtures.addCar("凯美瑞")
        // The 45.5 amount is what the overview shows as ¥45.50.
        Fixtures.addExpense(carId, "2024-01-02 10:00:00", 7, 45.5)
    }

    private fun show() = rule.setContent {
        GallonTheme {
            ProfileScreen(
                onNavigate = { key: NavKey -> opened += key },
                onOpenAbout = { opened += "about" },
                onOpenContact = { opened += "faq" },
                onOpenUserAgreement = { opened += "agreement" },
                onOpenPrivacyPolicy = { opened += "privacy" },
            )
        }
    }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 15_000)

    @Test
    fun loggedOutShowsTheHeroWhoseLoginOpensLogin() {
        show()
        waitFor("登录同步数据")
        rule.onNodeWithText("登录同步数据").performClick()
        // Only the Login key may be recorded, so the hero opened nothing else.
        assertEquals(listOf<Any>(Login), opened)
    }

    @Test
    fun loggedInShowsUserOverviewAndCarsThatOpen() {
        loginWithCar()
        show()
        waitFor("凯美瑞")
        // The phone number of the logged-in user appears on the profile.
        rule.onNodeWithText("13900000001").assertIsDisplayed()
        rule.onNodeWithText("¥45.50").assertIsDisplayed()
        rule.onNodeWithText("燃油").assertIsDisplayed()
        rule.onNodeWithText("凯美瑞").performClick()
        rule.onNodeWithText("添加").performClick()
        // Clicking the car, then the add button, records that car's detail route followed by
        // AddCar.
        assertEquals(listOf<Any>(CarDetailRoute(carId), AddCar), opened)
    }

    @Test
    fun nicknameChangeShowsAndEmptyCannotBeSaved() {
        loginWithCar()
        show()
        waitFor("设置昵称")
        rule.onNodeWithText("设置昵称").performClick()
        // Text made only of spaces cannot be saved, and neither can 31 characters.
        rule.onNode(hasSetTextAction()).performTextReplacement("   ")
        rule.onNodeWithText("保存").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("a".repeat(31))
        rule.onNodeWithText("保存").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("老司机")
        rule.onNodeWithText("保存").performClick()
        waitFor("老司机")
        assertEquals("老司机", UserManager.userFlow.value?.nickname)
    }

    @Test
    fun avatarUploadGoesThroughTheStandInAndIsShown() {
        loginWithCar()
        // Passing a view model of its own lets the test call uploadAvatar without a picker and
        // read its uiState afterwards.
        val viewModel = ProfileViewModel()
        rule.setContent { GallonTheme { ProfileScreen(onNavigate = {}, onOpenAbout = {}, onOpenContact = {},
            onOpenUserAgreement = {}, onOpenPrivacyPolicy = {}, viewModel = viewModel) } }
        waitFor("凯美瑞")
        viewModel.uploadAvatar(byteArrayOf(1, 2, 3))
        // waitForIdle inside the condition lets the upload and the user update run before imgurl
        // is checked.
        rule.waitUntil(15_000) { rule.waitForIdle(); UserManager.userFlow.value?.imgurl != null }
        val url = UserManager.userFlow.value!!.imgurl!!
        // The avatar URL points at the backend, and `uploaded` returns exactly the bytes that were
        // sent.
        assertTrue(url.startsWith(backend.baseUrl))
        assertEquals(listOf<Byte>(1, 2, 3), backend.uploaded(url)!!.toList())
        val state = viewModel.uiState.value as ProfileUiState.Success
        // The screen state holds the same URL as UserManager.
        assertEquals(url, state.userInfo.user.imgurl)
    }

    @Test
    fun wechatBindWithoutWechatShowsNotInstalled() {
        loginWithCar()
        show()
        waitFor("去绑定")
        rule.onNodeWithText("去绑定").performClick()
        waitFor("未安装微信")
    }

    @Test
    fun onlineSupportWithoutWechatShowsTheNotice() {
        // No login is needed; the notice appears because WeChat is not installed in the test
        // environment.
        show()
        waitFor("在线沟通")
        rule.onNodeWithText("在线沟通").performScrollTo().performClick()
        waitFor("请安装或升级微信后再使用在线沟通")
    }

    @Test
    fun feedbackWithTextReachesTheStandInAndTheSheetCloses() {
        loginWithCar()
        show()
        waitFor("凯美瑞")
        rule.onNodeWithText("意见反馈").performScrollTo().performClick()
        rule.onNode(hasSetTextAction() and hasText("请详细描述你遇到的问题或建议…")).performTextInput("加油记录无法保存")
        // an ordinary photo of some hundred kilobytes is attached
        val photo = Bitmap.createBitmap(IntArray(600 * 400) { Random.nextInt() }, 600, 400, Bitmap.Config.ARGB_8888)
        val uri = Uri.parse("content://media/picked/2")
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Registers the JPEG bytes for the URI, so reading the picked image through the content
        // resolver returns them.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(jpeg))
        rule.onNodeWithText("添加截图 0/3").performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        // Answers the picker that the attach button started, as if the user had picked the
        // registered URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The counter moving to 1/3 shows the photo was accepted.
        waitFor("添加截图 1/3")
        rule.onNodeWithText("提交反馈").performClick()
        rule.waitUntil(15_000) { rule.waitForIdle(); backend.feedback.isNotEmpty() }
        val received = backend.feedback.single()
        assertEquals("加油记录无法保存", received["content"])
        // The form field holds the uploaded screenshot's URL, and the backend must have stored a
        // file under it.
        assertTrue(backend.uploaded(received.getValue("content_img_urls[0]")) != null)
        // The sheet has closed once its submit button is gone.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("提交反馈")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun logoutAfterConfirmingShowsTheLoggedOutHero() {
        loginWithCar()
        show()
        waitFor("退出登录")
        rule.onNodeWithText("退出登录").performScrollTo().performClick()
        // Confirms in the dialog that follows the logout row.
        rule.onNodeWithText("退出").performClick()
        waitFor("登录同步数据")
        assertFalse(UserManager.isLoggedIn())
    }

    @Test
    fun cancelAccountAfterConfirmingDeletesCarsAndLogsOut() {
        loginWithCar()
        show()
        waitFor("注销账号")
        rule.onNodeWithText("注销账号").performScrollTo().performClick()
        rule.onNodeWithText("确认注销").performClick()
        waitFor("登录同步数据")
        assertFalse(UserManager.isLoggedIn())
        // the sheet reloads as a signed-out device, which the stand-in signs in anonymously; then log in again
        rule.waitUntil(15_000) { rule.waitForIdle(); UserManager.userFlow.value != null }
        loginWithCar()
        // After logging in again only one car is expected, the one just added, so the car added
        // before cancelling must be gone.
        val cars = runBlocking { cn.belvatia.gallon.data.repository.DefaultUserRepository().userInfo().cars }
        assertEquals(1, cars.size)
    }

    @Test
    fun entryRowsOpenTheirPages() {
        show()
        waitFor("常见问题")
        // Each row is scrolled into view before it is tapped, and the callbacks must fire in the
        // order of the rows.
        for (row in listOf("常见问题", "关于加仑", "用户服务协议", "隐私政策")) rule.onNodeWithText(row).performScrollTo().performClick()
        assertEquals(listOf<Any>("faq", "about", "agreement", "privacy"), opened)
    }

    @Test
    fun loggedInRuleIsAPhoneOrAWechatBinding() {
        // Builds a Success state whose user has only the given bindings and reads isLogin from it.
        fun state(phone: Boolean, wechat: Boolean) = ProfileUiState.Success(
            cn.belvatia.gallon.data.model.ProfileBundle(user = User(boundPhone = phone, boundWechat = wechat))
        ).isLogin
        assertFalse(state(phone = false, wechat = false))
        // Either binding alone counts as logged in; neither does not.
        assertTrue(state(phone = true, wechat = false))
        assertTrue(state(phone = false, wechat = true))
    }
}
