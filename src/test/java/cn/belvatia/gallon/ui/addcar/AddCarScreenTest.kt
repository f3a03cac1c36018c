/*
 * Drives the add-car form end to end against a stub backend. Each test signs in and shows the
 * screen with an onCancel that sets closed. It then fills the form through the pickHangzhou and
 * pickModel helpers, saves, waits for closed and reads the stored car back through the user
 * repository. The city has to be picked before the model, because both pickers start out showing
 * the same 请选择 prompt. The three cases cover a car chosen from the model catalogue, a motorcycle
 * named by hand, and a range extender whose recording mode decides what is stored as the tank.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.repository.DefaultUserRepository
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import cn.belvatia.gallon.theme.GallonTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddCarScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Started as a field, so JUnit's fresh instance per test gives every test its own backend,
     * which stop() shuts down afterwards.
     */
    private val backend = StubBackend().start()
    private var closed = false

    @Before
    fun signedIn() {
        // UserManager is shared by every test in the JVM, so any earlier session is cleared before
        // the fixture logs in.
        UserManager.logout()
        Fixtures.login(backend)
        rule.setContent { GallonTheme { AddCarScreen(onCancel = { closed = true }) } }
    }

    @After
    fun stop() = backend.stop()

    /**
     * Waits up to 15 seconds for a node with exactly this text, for content that only appears
     * after a load or a recomposition.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 15_000)

    /**
     * Finds an input by the text it currently shows, either a placeholder such as 输入价格 or a
     * prefilled value such as 60, and scrolls it into view so that typing reaches it.
     */
    private fun field(placeholder: String) = rule.onNode(hasSetTextAction() and hasText(placeholder)).performScrollTo()

    private fun cars(): List<CarItem> = runBlocking { DefaultUserRepository().userInfo().cars }

    private fun pickHangzhou() {
        // Index 0 because more than one node shows this prompt before a city is chosen, and the
        // city picker is the first of them.
        rule.onAllNodesWithText("请选择")[0].performClick()
        waitFor("浙江省")
        rule.onNodeWithText("浙江省").performClick()
        rule.onNodeWithText("杭州市").performClick()
        waitFor("杭州市")
    }

    private fun pickModel(letter: String, brand: String, series: String, year: String, model: String) {
        // onNodeWithText needs exactly one match, so this only works after pickHangzhou has
        // replaced the city prompt.
        rule.onNodeWithText("请选择").performClick()
        waitFor(brand)
        // hasClickAction selects the clickable index letter rather than any other node that shows
        // the same text.
        rule.onNode(hasText(letter) and hasClickAction()).performClick()
        rule.onNodeWithText(brand).performClick()
        waitFor(series)
        rule.onNodeWithText(series).performClick()
        waitFor(year)
        // the years are loaded, so nothing says it is still loading
        rule.onNodeWithText("加载中…").assertDoesNotExist()
        // The year text can match more than one node, so the last one in the tree is clicked.
        rule.onAllNodesWithText(year).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitFor(model)
        rule.onNodeWithText(model).performClick()
        // The form's vehicle type row showing again marks that the model picker has closed.
        waitFor("车辆类型")
    }

    @Test
    fun aCarIsAddedWithItsPlaceModelAndPurchaseDetails() {
        // Save stays disabled while nothing has been entered.
        rule.onNodeWithText("保存").assertIsNotEnabled()
        pickHangzhou()
        pickModel("F", "丰田", "凯美瑞", "2023", "2023款 2.0G 豪华版")
        // the model fills the tank
        field("60").assertExists()
        field("输入价格").performTextInput("20.5")
        field("输入里程").performTextInput("1200")
        rule.onNodeWithText("购买日期").performScrollTo()
        // Today's date, formatted as yyyy-MM-dd in the default locale, is picked in the date
        // dialog and then confirmed.
        rule.onNodeWithText(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())).performClick()
        rule.onNodeWithText("确定").performClick()
        rule.onNodeWithText("保存").assertIsEnabled().performClick()
        // Only onCancel sets closed, so this waits for the screen to close itself after a
        // successful save; waitForIdle inside the condition lets pending work run between checks.
        rule.waitUntil(15_000) { rule.waitForIdle(); closed }
        val car = cars().single()
        // The shown name joins brand and series with a space.
        assertEquals("丰田 凯美瑞", car.carShowName)
        assertEquals("2023款 2.0G 豪华版", car.carModelName)
        assertEquals("杭州市", car.cityName)
        // Price 20.5, the tank of 60 filled in from the model and mileage 1200 are compared as
        // doubles, so the nullable initialMileage is converted first.
        assertEquals(listOf(20.5, 60.0, 1200.0), listOf(car.buyingPrice, car.fuelTank, car.initialMileage?.toDouble()))
    }

    @Test
    fun aMotorcycleIsAddedWithItsTypedName() {
        rule.onNodeWithText("摩托车").performClick()
        pickHangzhou()
        field("输入名称").performTextInput("本田 PCX160")
        field("输入价格").performTextInput("2.3")
        // With name, city and price set, save still waits for the tank volume.
        rule.onNodeWithText("保存").assertIsNotEnabled()
        field("输入容积").performTextInput("8.1")
        rule.onNodeWithText("保存").assertIsEnabled().performClick()
        rule.waitUntil(15_000) { rule.waitForIdle(); closed }
        assertEquals("本田 PCX160", cars().single().carShowName)
    }

    @Test
    fun aRangeExtenderAsksHowItIsRecordedAndTheTankFollows() {
        pickHangzhou()
        pickModel("B", "比亚迪", "秦PLUS DM-i", "2024", "2024款 荣耀版 DM-i 120km 领先型")
        field("输入价格").performTextInput("10")
        // This model adds a recording-mode row, and save stays disabled until a mode is picked.
        rule.onNodeWithText("记录方式").assertExists()
        rule.onNodeWithText("保存").assertIsNotEnabled()
        rule.onNodeWithText("按油记录").performClick()
        // Oil mode fills the tank with 48; switching to electric mode then asks for a battery
        // capacity.
        field("48").assertExists()
        rule.onNodeWithText("按电记录").performClick()
        field("输入电池容量").performTextInput("18.3")
        rule.onNodeWithText("保存").performClick()
        rule.waitUntil(15_000) { rule.waitForIdle(); closed }
        assertEquals(EnergyType.ELECTRIC, cars().single().energyType)
        // In electric mode the battery capacity of 18.3 is what ends up stored as fuelTank.
        assertTrue(cars().single().fuelTank == 18.3)
    }
}
