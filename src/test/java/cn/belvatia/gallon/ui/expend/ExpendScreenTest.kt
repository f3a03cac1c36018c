/*
 * Tests the expense overview screen against a stub backend, with amounts that can be checked by
 * hand. camry() signs in, adds a car with four refuels and one expense, and makes it the current
 * car. After each change the tests read the result from the 累计支出 total line. The last test renders
 * ExpenseTrendCard on its own, signed out, to check what a tapped bar reports.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.ExpensePoint
import cn.belvatia.gallon.data.model.ExpenseType
import cn.belvatia.gallon.data.repository.DefaultExpenseRepository
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import cn.belvatia.gallon.theme.GallonTheme
import java.util.GregorianCalendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExpendScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val backend = StubBackend().start()

    /**
     * This only signs out; tests that need data call camry(), so the trend card test runs with no
     * user at all.
     */
    @Before
    fun signedOut() = UserManager.logout()

    @After
    fun stop() = backend.stop()

    /** Fuel ¥712.50 within three months (¥982.50 within half a year) and a ¥45.50 car wash. */
    private fun camry(): Int {
        Fixtures.login(backend)
        val id = Fixtures.addCar("凯美瑞")
        // Refuels cost 7.50 a unit. In the last three months that is (32 + 28 + 35) × 7.50 =
        // 712.50, and the 36-unit refuel adds 270.00 for the half year.
        Fixtures.addRefuel(id, 150, 900, 36.0)
        Fixtures.addRefuel(id, 60, 1300, 32.0)
        Fixtures.addRefuel(id, 20, 1700, 28.0)
        Fixtures.addRefuel(id, 5, 2150, 35.0)
        Fixtures.addExpense(id, Fixtures.daysAgo(10), 7, 45.5)
        // Selects this car as the current one, so the screen shows its figures.
        DefaultCarClient().setCurrentCar(CarItem(id = id))
        return id
    }

    private fun show() = rule.setContent { GallonTheme { ExpendScreen(onLoginClick = {}, onAddCarClick = {}, onNavigate = {}) } }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 15_000)

    /**
     * The amount is the first text field in the expense sheet.
     */
    private fun amountField() = rule.onAllNodes(hasSetTextAction())[0]

    @Test
    fun showsTotalsCompositionAveragesAndComparison() {
        camry()
        show()
        // 712.50 of fuel plus the 45.50 expense gives 758.00 for the default three-month period.
        waitFor("累计支出 ¥758.00")
        rule.onNodeWithText("费用构成").assertExists()
        rule.onAllNodesWithText("油费支出")[0].assertExists()
        rule.onNodeWithText("日均花费").assertExists()
        rule.onNodeWithText("每公里总费").assertExists()
        rule.onNodeWithText("同期对比").assertExists()
        rule.onNodeWithText("近三个月").assertExists()
    }

    @Test
    fun switchingThePeriodOrTheCarReloads() {
        camry()
        val wuling = Fixtures.addCar("五菱", model = 5101, initialMileage = 4000)
        Fixtures.addRefuel(wuling, 30, 5000, 40.0)
        show()
        waitFor("累计支出 ¥758.00")
        rule.onNodeWithText("半年").performScrollTo().performClick()
        // The half year adds the 270.00 refuel: 758.00 + 270.00 = 1,028.00, written with a
        // grouping comma.
        waitFor("累计支出 ¥1,028.00")
        // Tapping the current car's name opens the car choice, where the second car is picked.
        rule.onNodeWithText("凯美瑞").performClick()
        rule.onNodeWithText("五菱").performClick()
        // The other car's single refuel of 40 units at 7.50 gives 300.00.
        waitFor("累计支出 ¥300.00")
    }

    @Test
    fun recordingAnExpenseChangesTheTotals() {
        val carId = camry()
        show()
        waitFor("累计支出 ¥758.00")
        rule.onNodeWithText("记一笔").performClick()
        waitFor("记一笔花费")
        // the date cell shows "MM/dd 周x HH:mm"
        rule.onNode(hasText("周", substring = true)).performClick()
        rule.onNodeWithText("下一步").performClick()
        // The sheet has its own 确定 as well, so the last one in the tree is clicked to close the
        // date and time picker with the date unchanged.
        rule.onAllNodesWithText("确定").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        amountField().performTextInput("120")
        rule.onNodeWithText("保险").performClick()
        // The second text field, after the amount, takes the remark.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("年度交强险")
        rule.onNodeWithText("确定").performClick()
        // The new 120.00 insurance cost raises the total to 758.00 + 120.00 = 878.00.
        waitFor("累计支出 ¥878.00")
        // The record is found by its amount, since the fixture's expense is stored as well.
        val saved = runBlocking { DefaultExpenseRepository().expenseRecords(carId, 1) }.list
            .single { it.money == 120.0 }
        assertEquals(ExpenseType.INSURANCE, saved.costType)
        assertEquals("年度交强险", saved.remarks)
    }

    @Test
    fun amountFieldRefusesEmptyOrZeroAndSanitisesInput() {
        camry()
        show()
        waitFor("累计支出 ¥758.00")
        rule.onNodeWithText("记一笔").performClick()
        waitFor("记一笔花费")
        // Confirm stays disabled while the amount is empty.
        rule.onNodeWithText("确定").assertIsNotEnabled()
        amountField().performTextInput("0.00")
        // Zero is refused even when written with decimals.
        rule.onNodeWithText("确定").assertIsNotEnabled()
        amountField().performTextReplacement("-12.3.456")
        // The minus sign and the second point are dropped and the decimals cut to two, so
        // -12.3.456 becomes exactly 12.34.
        amountField().assertTextContains("12.34")
        rule.onNodeWithText("确定").assertIsEnabled()
    }

    @Test
    fun aTappedBarShowsItsMonthAndCostAlsoAfterThePointsChange() {
        // Index i is the month, so the points fall on 15 January, 15 February and so on of 2025.
        fun points(vararg cost: Double) = cost.mapIndexed { i, c -> ExpensePoint(GregorianCalendar(2025, i, 15).time, c) }
        // Held in Compose state, so assigning new points recomposes the same tagged card.
        var shown by mutableStateOf(points(10.0, 20.0))
        rule.setContent {
            GallonTheme { ExpenseTrendCard(shown, 0.0, ExpensePeriod.QUARTER, {}, Modifier.testTag("trend")) }
        }
        // The point 24 dp in from the right and 100 dp up from the bottom lands on the last bar.
        fun tapTheLastBar() = rule.onNodeWithTag("trend").performTouchInput { click(Offset(right - 24.dp.toPx(), bottom - 100.dp.toPx())) }
        tapTheLastBar()
        // The readout shows the tapped bar's cost.
        rule.onNodeWithText("¥20.00").assertExists()
        // Same number of bars with new costs, so the readout has to follow the new points rather
        // than those from the first tap.
        shown = points(30.0, 40.0)
        rule.waitForIdle()
        tapTheLastBar()
        rule.onNodeWithText("2025-02").assertExists()
        // The February bar now reports 40.00.
        rule.onNodeWithText("¥40.00").assertExists()
    }
}
