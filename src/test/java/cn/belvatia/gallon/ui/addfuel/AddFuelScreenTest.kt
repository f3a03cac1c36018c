/*
 * Exercises the add-fuel screen inside a ComponentActivity, so that activity results, the content
 * resolver and the activity's view model store can all be reached. Each test signs in against its
 * own stub backend, adds a car and shows the screen with a previous mileage of 2150. It then types
 * into fields by their index in page order and saves. Completion is observed through onCancel
 * setting closed and onRecordUpdated capturing the saved record, and the stored records are then
 * read back through the fuel repository.
 */
package cn.belvatia.gallon.ui.addfuel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.RemainingFuelLevel
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import cn.belvatia.gallon.theme.GallonTheme
import java.io.ByteArrayInputStream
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
class AddFuelScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val backend = StubBackend().start()
    /**
     * Set by onRecordUpdated to the record the screen reports as saved.
     */
    private var saved: FuelRecord? = null
    private var closed = false

    @Before
    fun signedIn() {
        UserManager.logout()
        Fixtures.login(backend)
    }

    @After
    fun stop() = backend.stop()

    private fun show(carId: Int, energyType: EnergyType) = rule.setContent {
        GallonTheme {
            AddFuelScreen(carId, previousMileage = 2150, energyType = energyType, onRecordUpdated = { saved = it }, onCancel = { closed = true })
        }
    }

    /** The editable fields in page order: mileage, amount, actual pay, unit price, volume, remarks. */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index].performScrollTo()

    private fun input(index: Int, text: String) = field(index).performTextInput(text)

    /**
     * Reads the first page of stored records, which is enough for the single record each test
     * creates.
     */
    private fun stored(carId: Int) = runBlocking { DefaultFuelRepository().fuelRecords(carId, page = 1) }.list

    @Test
    fun aRefuelIsSavedWithItsComputedVolume() {
        val carId = Fixtures.addCar("凯美瑞")
        show(carId, EnergyType.OIL)
        // Indices 0, 1 and 3 are mileage, amount and unit price; actual pay at index 2 is left
        // empty.
        input(0, "2600")
        input(1, "300")
        input(3, "7.5")
        // The volume field shows 300 / 7.5 = 40.00, computed from the other two values.
        field(4).assert(hasText("40.00"))
        // Choosing 1/2 as the remaining level is stored as RemainingFuelLevel.HALF.
        rule.onNodeWithText("1/2").performScrollTo().performClick()
        rule.onNodeWithText("保存").performClick()
        rule.waitUntil(15_000) { rule.waitForIdle(); closed }
        val record = stored(carId).single()
        // Mileage, amount, unit price and volume as the backend stored them.
        assertEquals(listOf(2600, 300.0, 7.5, 40.0), listOf(record.latestMileage, record.oliPrice, record.unitPrice, record.fuelCharge))
        assertEquals(RemainingFuelLevel.HALF, record.oliSurplus)
        // The screen also passed the saved record to onRecordUpdated.
        assertEquals(2600, saved!!.latestMileage)
    }

    @Test
    fun aChargeTakesKilowattHoursAndTheStateOfCharge() {
        val carId = Fixtures.addCar("海豚", model = 2101)
        show(carId, EnergyType.ELECTRIC)
        // For ELECTRIC the screen shows charging wording and a kWh unit.
        rule.onNodeWithText("新增充电").assertExists()
        rule.onNodeWithText("充电时里程").assertExists()
        input(0, "2400")
        input(1, "60")
        rule.onNodeWithText("kWh").assertExists()
        // Scrolling to this option also asserts that the state-of-charge choice exists.
        rule.onNodeWithText("剩余电量 10%").performScrollTo()
        rule.onNodeWithText("保存").performClick()
        rule.waitUntil(15_000) { rule.waitForIdle(); closed }
        // Only mileage and amount were entered, and the charge amount is stored in oliPrice, the
        // same field as a refuel amount.
        assertEquals(60.0, stored(carId).single().oliPrice)
    }

    @Test
    fun aMissingMileageIsRefusedWithItsMessageAndFocus() {
        val carId = Fixtures.addCar("凯美瑞")
        show(carId, EnergyType.OIL)
        // The previous mileage that was passed in is shown as a hint.
        rule.onNodeWithText("上次 2150 km").assertExists()
        input(1, "300")
        input(3, "7.5")
        // Mileage is the only required field left empty.
        rule.onNodeWithText("保存").performClick()
        rule.onNodeWithText("请输入正确的里程").assertExists()
        // The failing field takes focus, and nothing reaches the backend.
        field(0).assertIsFocused()
        assertTrue(stored(carId).isEmpty())
    }

    @Test
    fun aPhotoIsUploadedAndCanBeRemoved() {
        val carId = Fixtures.addCar("凯美瑞")
        val uri = Uri.parse("content://media/picked/2")
        // The shadow content resolver will serve these three bytes whenever the picked uri is
        // opened.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(4, 5, 6)))
        show(carId, EnergyType.OIL)
        // the screen's own view model, from the activity's store
        val viewModel = ViewModelProvider(rule.activity)["add_fuel_${carId}_2150_null", AddFuelViewModel::class.java]
        rule.onNodeWithText("添加照片").performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        // Answers the intent that the click started with uri, as if the user had picked that
        // image.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The upload has finished once the view model holds an image url.
        rule.waitUntil(15_000) { rule.waitForIdle(); viewModel.state.value.remarkImageUrl != null }
        // backend.uploaded looks up the bytes sent for that url, and they match what the resolver
        // served.
        assertEquals(listOf<Byte>(4, 5, 6), backend.uploaded(viewModel.state.value.remarkImageUrl!!)!!.toList())
        rule.onNodeWithContentDescription("移除照片").performClick()
        rule.onNodeWithText("添加照片").assertExists()
        // Removing the photo clears the url and brings the add button back.
        assertNull(viewModel.state.value.remarkImageUrl)
    }
}
