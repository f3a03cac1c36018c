/*
 * Robolectric tests that run MainActivity over a StubBackend and drive its Compose UI. Each test
 * seeds an account and data through Fixtures before launching, so the first composition already
 * sees them, then waits on visible text. Back presses go through the activity's
 * OnBackPressedDispatcher. WebView loads and the finishing flag are read on the activity thread
 * through the scenario. @Before signs out, so a test starts logged out unless it logs in.
 */
package cn.belvatia.gallon

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The main screen as the app starts it: tabs, the login prompt, the profile sheet and the double back. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainTest {
    /**
     * The empty rule starts no activity; each test launches one through Fixtures.launch after
     * seeding, and the rule only queries the Compose content.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * JUnit makes a new instance per test, so each test gets its own started backend, stopped in
     * stop().
     */
    private val backend = StubBackend().start()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun signedOut() = UserManager.logout()

    @After
    fun stop() {
        scenario.close()
        backend.stop()
    }

    /**
     * Fails after 15 seconds if no matching node appears; substring matches part of a node's text.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntilAtLeastOneExists(hasText(text, substring), 15_000)

    private fun back() {
        // Dispatching like a real press runs the registered back callbacks; waitForIdle lets the
        // resulting recomposition settle.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    private fun finishing(): Boolean {
        var finishing = false
        // onActivity runs the block before returning, so the captured var is set when read.
        scenario.onActivity { finishing = it.isFinishing }
        return finishing
    }

    private fun loadedUrl(): String? {
        var url: String? = null
        // Null when the window holds no WebView; otherwise the last URL its Robolectric shadow
        // recorded.
        scenario.onActivity { url = findWebView(it.window.decorView)?.let { view -> shadowOf(view).lastLoadedUrl } }
        return url
    }

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aLaunchWithConsentOpensHomeWhoseTabFollowsTheCarsEnergy() {
        Fixtures.login(backend)
        val camry = Fixtures.addCar("凯美瑞")
        Fixtures.addCar("海豚", model = 2101)
        // Makes the petrol car current before launch, so the selected tab starts as the fuel one.
        DefaultCarClient().setCurrentCar(CarItem(id = camry))
        scenario = Fixtures.launch()
        waitFor("凯美瑞")
        // the tab's label; its icon carries no description of its own
        rule.onNode(hasText("油耗") and isSelectable()).assertIsSelected()
        // Tapping the current car's name opens the car list; picking the electric car is expected
        // to relabel the selectable tab.
        rule.onNodeWithText("凯美瑞").performClick()
        rule.onNodeWithText("海豚").performClick()
        rule.waitUntilAtLeastOneExists(hasText("电耗") and isSelectable(), 15_000)
    }

    @Test
    fun loggedOutMainOpensLoginOnceOnly() {
        scenario = Fixtures.launch()
        waitFor("手机号登录")
        rule.onNodeWithContentDescription("关闭").performClick()
        // the stand-in signs the device in anonymously, which changes the user once more
        waitFor("添加一辆车，开始记录油耗。")
        // Advances the main looper a second, so any delayed reopening of the login page would have
        // happened before its absence is asserted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        rule.onNodeWithText("手机号登录").assertDoesNotExist()
        assertFalse(UserManager.isLoggedIn())
        // the profile sheet shows the logged-out hero, whose login opens the Login page again
        rule.onNodeWithContentDescription("我的").performClick()
        waitFor("登录同步数据")
        rule.onNodeWithText("登录同步数据").performClick()
        waitFor("手机号登录")
    }

    @Test
    fun tabsSwitchBetweenHomeAndExpend() {
        Fixtures.login(backend)
        scenario = Fixtures.launch()
        waitFor("添加一辆车，开始记录油耗。")
        rule.onNodeWithText("消耗").performClick()
        waitFor("添加一辆车，开始记录花费。")
        rule.onNodeWithText("油耗").performClick()
        waitFor("添加一辆车，开始记录油耗。")
    }

    @Test
    fun theProfileSheetsRowsOpenTheirPagesAboveMain() {
        Fixtures.login(backend)
        Fixtures.addCar("凯美瑞")
        scenario = Fixtures.launch()
        waitFor("凯美瑞")
        rule.onNodeWithContentDescription("我的").performClick()
        waitFor("常见问题")
        // performScrollTo brings rows below the visible part of the sheet into view; the test
        // expects each back to return to the sheet so the next row can be tapped.
        rule.onNodeWithText("常见问题").performScrollTo().performClick()
        waitFor("「上次漏记」是什么意思？")
        back()
        rule.onNodeWithText("关于加仑").performScrollTo().performClick()
        waitFor("清晰记录每一笔车辆花费，方便理财记账。")
        back()
        rule.onNodeWithText("用户服务协议").performScrollTo().performClick()
        rule.waitForIdle()
        // The URL comes from the WebView's shadow, not from any page content.
        assertEquals("https://static.carapp.example/user-agreement.html", loadedUrl())
        back()
        rule.onNodeWithText("隐私政策").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals("https://m.carapp.example/privacy-policy.html", loadedUrl())
    }

    @Test
    fun atTheRootASecondBackWithinTwoSecondsExits() {
        Fixtures.login(backend)
        scenario = Fixtures.launch()
        waitFor("添加一辆车，开始记录油耗。")
        back()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(finishing())
        // Three seconds exceed the two-second window, so the next back counts as a first press
        // again; reset clears the old toast so the next assertion sees a new one.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        ShadowToast.reset()
        back()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(finishing())
        // Only one second after the second press, so the third back falls inside the window and
        // finishes the activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        back()
        assertTrue(finishing())
    }

    @Test
    fun welcomesAgreeLeadsToMainAndBackDoesNotReturnToWelcome() {
        Fixtures.login(backend)
        scenario = Fixtures.launch(consented = false)
        rule.onNodeWithText("同意并继续").performClick()
        waitFor("添加一辆车，开始记录油耗。")
        // Back from Main must show the exit toast rather than return to the welcome page.
        back()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("同意并继续").assertDoesNotExist()
        rule.onNodeWithText("添加一辆车，开始记录油耗。").assertExists()
    }

    @Test
    fun aFirstLaunchWalksFromLoginToACarWithARefuelAndAnExpense() {
        scenario = Fixtures.launch(consented = false)
        rule.onNodeWithText("同意并继续").performClick()
        // logged out, Main asks to log in
        waitFor("手机号登录")
        // Switches on the only toggleable node on the login page before the login button is
        // pressed.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("手机号登录").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("13900000009")
        rule.onNodeWithText("获取验证码").performClick()
        waitFor("输入验证码")
        // The code is the one the backend recorded for this number.
        rule.onNode(hasSetTextAction()).performTextInput(backend.issuedCode("13900000009")!!)
        rule.onNodeWithText("登录").performClick()
        waitFor("添加车辆")
        assertTrue(UserManager.isLoggedIn())

        rule.onNodeWithText("添加车辆").performClick()
        rule.onAllNodesWithText("请选择")[0].performClick()
        waitFor("浙江省")
        rule.onNodeWithText("浙江省").performClick()
        rule.onNodeWithText("杭州市").performClick()
        rule.onNodeWithText("请选择").performClick()
        waitFor("丰田")
        rule.onNodeWithText("丰田").performClick()
        waitFor("凯美瑞")
        rule.onNodeWithText("凯美瑞").performClick()
        waitFor("2023")
        // Several nodes read "2023" at this point; the last one found is clicked.
        rule.onAllNodesWithText("2023").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitFor("2023款 2.0G 豪华版")
        rule.onNodeWithText("2023款 2.0G 豪华版").performClick()
        waitFor("车辆类型")
        rule.onNode(hasSetTextAction() and hasText("输入价格")).performScrollTo().performTextInput("20")
        rule.onNodeWithText("保存").performClick()

        waitFor("丰田 凯美瑞")
        rule.onNodeWithText("记一笔加油").performScrollTo().performClick()
        waitFor("新增加油")
        // The first, second and fourth fields get 1200, 300 and 7.5; the third is left as the form
        // fills it.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("1200")
        fields[1].performTextInput("300")
        fields[3].performScrollTo().performTextInput("7.5")
        rule.onNodeWithText("保存").performClick()
        waitFor("最近加油记录 · 1 次")

        rule.onNodeWithText("消耗").performClick()
        // The 300 refuel already counts toward total spending, and the 100 expense then brings it
        // to 400.
        waitFor("累计支出 ¥300.00")
        rule.onNodeWithText("记一笔").performClick()
        waitFor("记一笔花费")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("100")
        rule.onNodeWithText("确定").performClick()
        waitFor("累计支出 ¥400.00")
    }

    @Test
    fun anEditedRefuelShowsInItsDetailOnReturn() {
        Fixtures.login(backend)
        val carId = Fixtures.addCar("凯美瑞")
        // Refuels at 600 km and 1100 km, twenty and five days ago.
        Fixtures.addRefuel(carId, 20, 600, 40.0)
        Fixtures.addRefuel(carId, 5, 1100, 38.0)
        scenario = Fixtures.launch()
        waitFor("看完整加油明细")
        rule.onNodeWithText("看完整加油明细").performScrollTo().performClick()
        waitFor("1100 km", substring = true)
        rule.onNodeWithText("1100 km", substring = true).performClick()
        waitFor("加油详情")
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("编辑").performClick()
        waitFor("编辑加油")
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("1150")
        rule.onNodeWithText("保存").performClick()
        waitFor("加油详情")
        // Editing 1100 to 1150 changes both the shown mileage and the interval since the 600 km
        // refuel: 1150 − 600 = 550.
        rule.onNodeWithText("1150 km").assertExists()
        rule.onNodeWithText("550 km").assertExists()
    }
}
