/*
 * Robolectric tests of the add-car form rules and of the two view models behind the form.
 * AddCarFormState.isValid is checked against copies of one filled state. AddCarViewModel is
 * checked against the tank text it writes when a model or recording energy is chosen.
 * CarPickerViewModel is checked against a models request still running when the user backs out of
 * the year list.
 */
package cn.belvatia.gallon.ui.addcar

import android.os.Looper
import cn.belvatia.gallon.data.model.Brand
import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.model.CarSeries
import cn.belvatia.gallon.data.model.CarType
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelType
import cn.belvatia.gallon.data.model.Location
import cn.belvatia.gallon.data.repository.CarRepository
import cn.belvatia.gallon.data.repository.DefaultCarRepository
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddCarRulesTest {
    /**
     * Has a city with a parent, a price and a tank, but no model or motorcycle name, so it is
     * invalid on its own.
     */
    private val filled = AddCarFormState(city = Location(id = "330100", parentId = "330000"), buyingPrice = "20", carFuelTank = "60")

    @Test
    fun aMotorcycleNeedsItsNameAndACarItsModelAndRecordingWay() {
        assertTrue(filled.copy(carType = CarType.MOTORCYCLE, motorcycleShowName = "PCX").isValid)
        assertFalse(filled.copy(carType = CarType.MOTORCYCLE).isValid)
        assertFalse(filled.isValid)
        // A city without parentId makes the form invalid.
        assertFalse(filled.copy(city = Location(id = "330100")).isValid)
        // When an existing car is edited, its stored model id counts as the chosen model.
        assertTrue(filled.copy(editingCarId = 1, existingCarModelId = "3101").isValid)
        // A mixed-fuel model stays invalid until a recording energy is chosen.
        val mixed = filled.copy(selectedModel = CarModel(id = "2201", fuelType = FuelType.MIXED))
        assertFalse(mixed.isValid)
        assertTrue(mixed.copy(rangeExtenderEnergyType = EnergyType.ELECTRIC).isValid)
    }

    @Test
    fun aPickedModelFillsTheTankOnlyWhenItBurnsFuel() {
        val viewModel = AddCarViewModel()
        fun pick(tank: Double, type: FuelType) = viewModel.onModelPicked(CarModel(id = "1", fuelTank = tank, fuelType = type), "2024", null)
        val tank = { viewModel.state.value.carFuelTank }
        // The expected tank text has at most two decimals and no trailing zeros: 60.0 gives "60",
        // 44.90 gives "44.9" and 45.678 gives "45.68".
        pick(60.0, FuelType.OIL)
        assertEquals("60", tank())
        pick(44.90, FuelType.OIL)
        assertEquals("44.9", tank())
        pick(45.678, FuelType.OIL)
        assertEquals("45.68", tank())
        // Electric and mixed models clear the tank. For the mixed one, OIL restores its 48, and
        // ELECTRIC clears it again and marks the tank electric.
        pick(44.9, FuelType.ELECTRIC)
        assertEquals("", tank())
        pick(48.0, FuelType.MIXED)
        assertEquals("", tank())
        viewModel.onRangeExtenderEnergyTypeChange(EnergyType.OIL)
        assertEquals("48", tank())
        assertFalse(viewModel.state.value.tankIsElectric)
        viewModel.onRangeExtenderEnergyTypeChange(EnergyType.ELECTRIC)
        assertEquals("", tank())
        assertTrue(viewModel.state.value.tankIsElectric)
        // a range extender without a known tank keeps what was typed when recorded by fuel
        viewModel.onModelPicked(CarModel(id = "2", fuelType = FuelType.MIXED), "2024", null)
        viewModel.onCarFuelTankChange("40")
        viewModel.onRangeExtenderEnergyTypeChange(EnergyType.OIL)
        assertEquals("40", tank())
    }

    @Test
    fun closingTheYearsDropsTheModelsStillLoading() {
        // Holds the models request open until the test completes it, after the user has backed
        // out.
        val models = CompletableDeferred<List<CarModel>>()
        // Delegation keeps every other call from DefaultCarRepository while replacing the three
        // the picker uses.
        val repository = object : CarRepository by DefaultCarRepository() {
            override suspend fun brands(vehicleType: Int) = emptyList<Brand>()
            override suspend fun purchaseYears(seriesId: String) = listOf("2023")
            override suspend fun models(seriesId: String, year: String?) = models.await()
        }
        val viewModel = CarPickerViewModel(repository)
        // Runs the work queued on the main looper, so each step settles before the next.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        viewModel.selectSeries(CarSeries(id = "7"))
        idle()
        viewModel.selectYear("2023")
        idle()
        viewModel.back()
        models.complete(listOf(CarModel(id = "1")))
        idle()
        val state = viewModel.uiState.value
        // The late result must not reopen the years or models, nor leave loading set.
        assertFalse(state.yearsVisible || state.showModels || state.isLoading)
    }
}
