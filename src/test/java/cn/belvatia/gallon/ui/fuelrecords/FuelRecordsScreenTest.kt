/*
 * Robolectric Compose tests for the fuel records list, its detail screen and the list view model,
 * each run against a StubBackend created with the test instance. Setup logs out and logs in
 * through Fixtures, then seeds one car with 21 March fills and one fill at 9000 km, which is
 * enough for the list to need two pages. The screens' navigation callbacks append keys to
 * `opened`, and the tests compare that list with the destinations they expect. `stored` reads page
 * 1 straight from DefaultFuelRepository, so a test can check what the backend kept after a delete
 * without going through the UI. The last test swaps the record query for one that never returns,
 * to check that load and refresh requests replaced by later ones leave the state untouched.
 */
package cn.belvatia.gallon.ui.fuelrecords

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.viewModelScope
import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.AddFuel
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.FuelRecordDetail
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.data.repository.FuelRepository
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import cn.belvatia.gallon.theme.GallonTheme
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FuelRecordsScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Started when the field is initialised, so every test instance (JUnit 4 builds one per test)
     * gets its own backend, which `stop` shuts down afterwards.
     */
    private val backend = StubBackend().start()
    /**
     * Holds each key passed to onNavigate, in call order; tests read it with single() or last().
     */
    private val opened = mutableListOf<NavKey>()
    private var carId = 0

    @Before
    fun carWithRefuels() {
        // UserManager is called without an instance, so clearing it first keeps one test's login
        // from carrying into the next.
        UserManager.logout()
        Fixtures.login(backend)
        carId = Fixtures.addCar("凯美瑞")
        // 21 fills in March 2025, 400 km apart; the oldest is on the second page
        (1..21).forEach { Fixtures.addRefuel(carId, 0, 100 + it * 400, 30.0, date = "2025-03-%02d 10:00:00".format(it)) }
        // 500 km past the last March fill; 40 × 7.50 = 300.00 gives the "1 次 · ¥300.00" group the
        // first test waits for, and the detail tests find this record first on page 1.
        Fixtures.addRefuel(carId, 1, 9000, 40.0)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Fails the test if the text has not appeared within 15 seconds.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 15_000)

    /**
     * Blocks the test thread on a fresh repository; totalCount counts records across every page,
     * not only the ones on page 1.
     */
    private fun stored() = runBlocking { DefaultFuelRepository().fuelRecords(carId, page = 1) }

    @Test
    fun monthsGroupPagesLoadOnScrollASwipeDeletesAndATapOpensTheDetail() {
        rule.setContent { GallonTheme { FuelRecordsScreen(carId, EnergyType.OIL, onBack = {}, onNavigate = { opened += it }) } }
        // This group total is visible once the first page has loaded.
        waitFor("1 次 · ¥300.00")
        rule.onNodeWithText("加油记录").assertExists()
        // Scrolling near the end of the loaded rows lets the list ask for the next page.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(21)
        // performScrollToNode throws while no row matches, so runCatching turns it into a retry
        // until a matching row can be reached.
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("500 km", substring = true)) }.isSuccess }
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        rule.onNodeWithText("2025年3月").assertExists()
        // The March header can only count 21 fills once the fill from the second page has joined
        // the same month group.
        waitFor("21 次 · ¥4,725.00")

        // Tapping the 8500 km row sends FuelRecordDetail with the fill before it, 400 km earlier,
        // as previousMileage.
        rule.onNodeWithText("8500 km", substring = true).performClick()
        assertEquals(8500, (opened.single() as FuelRecordDetail).latestMileage)
        assertEquals(8100, (opened.single() as FuelRecordDetail).previousMileage)

        // A left swipe deletes the row; the wait below passes once no node shows that mileage any
        // more.
        rule.onNodeWithText("9000 km", substring = true).performTouchInput { swipeLeft() }
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("9000 km", substring = true)).fetchSemanticsNodes().isEmpty() }
        // The backend drops from 22 records to 21.
        assertEquals(21, stored().totalCount)
        rule.onNodeWithText("记一笔加油", useUnmergedTree = true).performClick()
        // With the 9000 km fill gone, the add action now starts from the newest remaining mileage,
        // 8500.
        assertEquals(AddFuel(carId, 8500, EnergyType.OIL), opened.last())
    }

    /**
     * previousMileage is fixed at 8500, so the 9000 km record shows a distance of 9000 − 8500 =
     * 500 km.
     */
    private fun showDetail(record: FuelRecord, onEdit: (FuelRecord, Int) -> Unit = { _, _ -> }, onClose: () -> Unit = {}) =
        rule.setContent { GallonTheme { FuelRecordDetailScreen(record, previousMileage = 8500, onBack = {}, onEdit = onEdit, onClose = onClose) } }

    @Test
    fun theDetailShowsTheFiguresAndSharesThem() {
        val latest = stored().list.first()
        var edited: Pair<FuelRecord, Int>? = null
        showDetail(latest, onEdit = { record, previous -> edited = record to previous })
        // 7.50 元/L comes from ¥300.00 over 40.00 L.
        listOf("9000 km", "500 km", "7.50 元/L", "40.00 L").forEach { rule.onNodeWithText(it).assertExists() }
        // The amount appears in two places on the detail screen.
        assertEquals(2, rule.onAllNodesWithText("¥300.00").fetchSemanticsNodes().size)
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("分享").performClick()
        // Robolectric records the chooser the share action started; the share intent travels
        // inside it as EXTRA_INTENT.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("泵显金额：¥300.00") && text.contains("当前里程：9000 km"))
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("编辑").performClick()
        // onEdit receives the record together with the previousMileage the screen was given.
        assertEquals(latest to 8500, edited)
    }

    @Test
    fun deletingFromTheDetailAfterConfirmingCloses() {
        var closed = false
        showDetail(stored().list.first(), onClose = { closed = true })
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("删除").performClick()
        waitFor("删除后无法恢复。")
        // The menu item and the dialog's confirm button both carry this label, so the last node
        // found is clicked to confirm.
        rule.onAllNodesWithText("删除").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // waitForIdle inside the condition lets the delete request and its callback run before
        // `closed` is checked.
        rule.waitUntil(15_000) { rule.waitForIdle(); closed }
        assertEquals(21, stored().totalCount)
    }

    @Test
    fun aReplacedLoadOrRefreshWritesNothing() {
        // Delegates every call to DefaultFuelRepository except the record query, which suspends
        // until it is cancelled, so no page request can ever complete.
        val repository = object : FuelRepository by DefaultFuelRepository() {
            override suspend fun fuelRecords(carId: Int, page: Int, startDate: String?, endDate: String?, minPrice: Double?,
                maxPrice: Double?): Page<FuelRecord> = awaitCancellation()
        }
        val viewModel = FuelRecordsViewModel(carId, repository = repository)
        val messages = mutableListOf<String>()
        // Collecting in the view model's own scope captures any message it emits while the
        // requests are replaced.
        viewModel.viewModelScope.launch { viewModel.messages.collect { messages += it } }
        // load followed by two refreshes, so each call supersedes a request that is still pending.
        viewModel.load()
        viewModel.refresh()
        viewModel.refresh()
        // viewModelScope runs on the main dispatcher, which under Robolectric only advances when
        // the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // the first page is still loading, with no error and no message
        val state = viewModel.state.value
        assertTrue(state.isInitialLoading && state.isRefreshing)
        assertNull(state.errorMessage)
        assertEquals(emptyList<String>(), messages)
    }
}
