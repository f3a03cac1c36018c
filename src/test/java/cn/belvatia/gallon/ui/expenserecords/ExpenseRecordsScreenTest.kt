/*
 * Covers the expense records list: grouping by month, paging on scroll, swipe-to-delete, editing
 * and adding through the sheet, and what the view model does with loads that are replaced before
 * they finish. The screen tests share a car with one expense dated the day before and check both
 * what is shown and what the repository returns afterwards. The last test drives
 * ExpenseRecordsViewModel directly with a repository whose list call never returns.
 */
package cn.belvatia.gallon.ui.expenserecords

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.lifecycle.viewModelScope
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.data.model.ExpenseRecord
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.repository.DefaultExpenseRepository
import cn.belvatia.gallon.data.repository.ExpenseRepository
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import cn.belvatia.gallon.theme.GallonTheme
import java.util.Locale
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class ExpenseRecordsScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val backend = StubBackend().start()
    private var carId = 0

    @Before
    fun carWithAWash() {
        UserManager.logout()
        Fixtures.login(backend)
        carId = Fixtures.addCar("凯美瑞")
        // A 45.50 expense dated the day before, which gives its month the summary 1 笔 · ¥45.50.
        Fixtures.addExpense(carId, Fixtures.daysAgo(1), 7, 45.5, "洗车")
    }

    @After
    fun stop() = backend.stop()

    private fun show() = rule.setContent { GallonTheme { ExpenseRecordsScreen(carId = carId, onBack = {}) } }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 15_000)

    /**
     * First page of records as the backend stores them, with totalCount covering all pages.
     */
    private fun stored() = runBlocking { DefaultExpenseRepository().expenseRecords(carId, 1) }

    @Test
    fun monthsGroupPagesLoadOnScrollAndASwipeDeletes() {
        // 21 parkings in March 2025: the oldest one is on the second page
        (1..21).forEach { Fixtures.addExpense(carId, "2025-03-%02d 10:00:00".format(it), 6, 10.0, "停车$it") }
        show()
        waitFor("1 笔 · ¥45.50")
        // Index 21 is past the rows of the first page, so scrolling there makes the list ask for
        // the next page.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(21)
        // performScrollToNode throws until the record is in the list, so it is retried until the
        // next page has arrived.
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("停车1")) }.isSuccess }

        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        rule.onNodeWithText("2025年3月").assertExists()
        // 21 parkings at 10.00 each make 210.00 under their month header.
        rule.onNodeWithText("21 笔 · ¥210.00").assertExists()
        // Swiping the row left asks for confirmation before deleting.
        rule.onNodeWithText("洗车").performTouchInput { swipeLeft() }
        waitFor("删除花费记录")
        rule.onNodeWithText("删除").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("洗车")).fetchSemanticsNodes().isEmpty() }
        // Of the 22 records, 21 remain after the wash is deleted.
        assertEquals(21, stored().totalCount)
    }

    @Test
    fun aTapEditsTheRecordAndTheButtonAddsOne() {
        show()
        waitFor("洗车")
        // a decimal comma in the device's locale does not reach the amount
        val locale = Locale.getDefault()
        // The default locale is JVM-wide, so it is restored in finally before the rest of the test
        // runs.
        Locale.setDefault(Locale.GERMANY)
        try {
            rule.onNodeWithText("洗车").performClick()
            waitFor("编辑花费")
            rule.onNode(hasSetTextAction() and hasText("45.50")).performTextReplacement("60")
        } finally {
            Locale.setDefault(locale)
        }
        rule.onNodeWithText("确定").performClick()
        // The list shows the edited amount.
        waitFor("¥60.00")

        // the button's label is outside the merged tree
        rule.onNodeWithText("记一笔", useUnmergedTree = true).performClick()
        waitFor("记一笔花费")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("30")
        rule.onNodeWithText("确定").performClick()
        // The new 30 and the edited 60 make 90.00 in the same month.
        waitFor("2 笔 · ¥90.00")
        // Sorted, because the order of the list is not what is being checked.
        assertEquals(listOf(30.0, 60.0), stored().list.map { it.money }.sortedBy { it })
    }

    @Test
    fun aReplacedLoadOrRefreshWritesNothing() {
        // Delegates everything to the default repository except the list call, which suspends
        // until it is cancelled and so never delivers a page.
        val repository = object : ExpenseRepository by DefaultExpenseRepository() {
            override suspend fun expenseRecords(carId: Int, page: Int, startDate: String?, endDate: String?): Page<ExpenseRecord> =
                awaitCancellation()
        }
        val viewModel = ExpenseRecordsViewModel(carId, repository)
        val messages = mutableListOf<String>()
        // Collected in the view model's own scope, so any message sent during the loads is caught.
        viewModel.viewModelScope.launch { viewModel.messages.collect { messages += it } }
        // A load followed by two refreshes, each one replacing the request still running.
        viewModel.load()
        viewModel.refresh()
        viewModel.refresh()
        // Runs the launched coroutines on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // the first page is still loading, with no error and no message
        val state = viewModel.state.value
        // Both flags stay set because the latest request is still pending, while the cancelled
        // requests left no error and no message behind.
        assertTrue(state.isInitialLoading && state.isRefreshing)
        assertNull(state.errorMessage)
        assertEquals(emptyList<String>(), messages)
    }
}
