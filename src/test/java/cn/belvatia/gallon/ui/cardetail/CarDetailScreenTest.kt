/*
 * Checks the car detail screen for a car created directly through the car repository with one
 * refuel and two expenses. show() keeps an EditCar key in Compose state. While it is null the
 * detail screen is shown; onEditCar sets it, which switches the same content to AddCarScreen in
 * edit mode until onCancel clears it again. Navigation requests are collected in opened, leaving
 * the screen is observed through closed, and results are checked by reading the car back from the
 * backend. Tests run in a ComponentActivity so that activity results and the content resolver can
 * be faked.
 */
package cn.belvatia.gallon.ui.cardetail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.EditCar
import cn.belvatia.gallon.ExpenseRecords
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.FuelRecords
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.repository.DefaultCarRepository
import cn.belvatia.gallon.data.repository.DefaultUserRepository
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import cn.belvatia.gallon.theme.GallonTheme
import cn.belvatia.gallon.ui.addcar.AddCarScreen
import java.io.ByteArrayInputStream
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
class CarDetailScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val backend = StubBackend().start()
    /**
     * Every NavKey the screen asks to open, in the order the calls are made.
     */
    private val opened = mutableListOf<NavKey>()
    private var closed = false
    private var carId = 0

    /** A Camry bought in Hangzhou with one refuel and two expenses. */
    @Before
    fun carInHangzhou() {
        UserManager.logout()
        Fixtures.login(backend)
        carId = runBlocking {
            DefaultCarRepository().addCar(mapOf("car_type" to 1, "car_show_name" to "丰田 凯美瑞", "car_model" to 3101,
                "car_model_name" to "2023款 2.0G 豪华版", "buying_time" to "2023-05-01", "buying_price" to 20.5,
                "car_fule_tank" to 60.0, "city_id" to 330100, "province_id" to 330000, "initial_mileage" to 100))
        }.toInt()
        // One refuel and two expenses produce the 1 条记录 and 2 条记录 counts on the detail rows.
        Fixtures.addRefuel(carId, 3, 600, 40.0)
        Fixtures.addExpense(carId, Fixtures.daysAgo(2), 7, 30.0)
        Fixtures.addExpense(carId, Fixtures.daysAgo(1), 6, 10.0)
    }

    @After
    fun stop() = backend.stop()

    private fun show() = rule.setContent {
        GallonTheme {
            var edit by remember { mutableStateOf<EditCar?>(null) }
            // A successful save in AddCarScreen also calls onCancel, so edit returns to null and
            // the detail screen is shown again with the saved values.
            edit?.let { AddCarScreen(editCarKey = it, onCancel = { edit = null }) } ?: CarDetailScreen(
                carId = carId,
                onBackToMain = { closed = true },
                onEditCar = { edit = it },
                onNavigate = { opened += it },
            )
        }
    }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 15_000)

    /**
     * Reads the car as the backend now stores it, bypassing the screen.
     */
    private fun car() = runBlocking { DefaultCarRepository().carDetail(carId) }.car

    @Test
    fun detailShowsTheCarAndItsRowsOpenItsRecords() {
        show()
        waitFor("丰田 凯美瑞")
        // performScrollTo fails when no node matches, so each value is confirmed on the page: the
        // date, 20.5 shown as 20.50 万, the city, the initial mileage, the tank and both record
        // counts.
        listOf("2023-05-01", "20.50 万", "杭州市", "100 km", "60 L", "1 条记录", "2 条记录").forEach {
            rule.onNodeWithText(it).performScrollTo()
        }
        rule.onNodeWithText("加油记录").performClick()
        rule.onNodeWithText("花费记录").performClick()
        // The rows open the car's records in tap order, with the fuel records keyed by the car's
        // energy type.
        assertEquals(listOf(FuelRecords(carId, EnergyType.OIL), ExpenseRecords(carId)), opened)
    }

    @Test
    fun aPickedImageIsUploadedAndShown() {
        val uri = Uri.parse("content://media/picked/1")
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(7, 8, 9)))
        show()
        waitFor("丰田 凯美瑞")
        // Tapping the car image starts an activity for a result.
        rule.onAllNodesWithContentDescription("车辆图片")[0].performClick()
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // the image is drawn over the car icon
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("车辆图片", useUnmergedTree = true).fetchSemanticsNodes().size == 2 }
        // The uploaded bytes are found under the image url that is now stored on the car.
        assertEquals(listOf<Byte>(7, 8, 9), backend.uploaded(car().imageUrl!!)!!.toList())
    }

    @Test
    fun deletingAfterConfirmingRemovesTheCarAndLeaves() {
        show()
        waitFor("丰田 凯美瑞")
        rule.onNodeWithContentDescription("更多操作").performClick()
        rule.onNodeWithText("删除").performClick()
        waitFor("删除这辆车？")
        // More than one node shows this text once the dialog is open, and the last one in the tree
        // is clicked to confirm.
        rule.onAllNodesWithText("删除").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // Deleting leaves through onBackToMain, and afterwards the user has no cars.
        rule.waitUntil(15_000) { rule.waitForIdle(); closed }
        assertTrue(runBlocking { DefaultUserRepository().userInfo() }.cars.isEmpty())
    }

    @Test
    fun editingOpensTheFilledFormAndSavesTheChange() {
        // east of UTC the purchase day's local midnight falls on the day before in UTC
        val zone = TimeZone.getDefault()
        // Shanghai is UTC+8, so 2023-05-01 00:00 local time is 2023-04-30 16:00 UTC, and the date
        // picker must not turn that into the 30th.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            show()
            waitFor("丰田 凯美瑞")
            rule.onNodeWithContentDescription("更多操作").performClick()
            rule.onNodeWithText("编辑").performClick()
            waitFor("编辑爱车")
            // The edit form opens filled in with city, model, tank, initial mileage and purchase
            // day.
            listOf("杭州市", "2023款 2.0G 豪华版", "60", "100", "2023-05-01").forEach { rule.onNodeWithText(it).performScrollTo() }
            // the picker confirmed unchanged keeps the day
            rule.onNodeWithText("2023-05-01").performClick()
            rule.onNodeWithText("确定").performClick()
            rule.onNodeWithText("2023-05-01").assertExists()
            // The price field shows 20.5 with two decimals, and replacing it with 18.8 is the only
            // change made.
            rule.onNode(hasSetTextAction() and hasText("20.50")).performTextReplacement("18.8")
            rule.onNodeWithText("保存").performClick()
            // Saving returns to the detail screen, which shows the new price as 18.80 万.
            waitFor("18.80 万")
            assertEquals(18.8, car().buyingPrice)
            // Fields that were not touched keep their values.
            assertEquals("2023款 2.0G 豪华版", car().carModelName)
        } finally {
            // The default time zone is JVM-wide, so it is restored for the tests that follow.
            TimeZone.setDefault(zone)
        }
    }
}
