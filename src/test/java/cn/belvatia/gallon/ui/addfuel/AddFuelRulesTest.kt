/*
 * Checks AddFuelViewModel without any screen. The first two tests call its change handlers and
 * submit directly and read state.value right after each call. The last test saves an edited record
 * through a stub backend by idling the Robolectric main looper until the submit finishes.
 */
package cn.belvatia.gallon.ui.addfuel

import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AddFuelRulesTest {
    private fun viewModel(energyType: EnergyType = EnergyType.OIL) = AddFuelViewModel(1, 1000, energyType)

    @Test
    fun amountUnitPriceAndVolumeFollowFromEachOther() {
        val vm = viewModel()
        vm.onPumpPriceChange("300")
        vm.onUnitPriceChange("7.5")
        // An amount of 300 at a unit price of 7.5 gives a volume of 300 / 7.5 = 40.00.
        assertEquals("40.00", vm.state.value.volume)
        vm.onVolumeChange("50")
        // A new volume of 50 recomputes the unit price as 300 / 50 = 6.00 and keeps the amount,
        // while actual pay has defaulted to the amount.
        assertEquals("6.00", vm.state.value.unitPrice)
        assertEquals("300", vm.state.value.actualPay)
        vm.onActualPayChange("280")
        // Paying 280 on an amount of 300 leaves a discount of 300 - 280 = 20.
        assertEquals(20.0, vm.state.value.discount!!, 0.001)
        vm.onPumpPriceChange("")
        // Clearing the amount keeps what was paid but drops the discount, which needs both values.
        assertEquals("280", vm.state.value.actualPay)
        assertNull(vm.state.value.discount)
    }

    @Test
    fun validationNamesEachMissingFieldAndSkipsPriceAndVolumeForACharge() {
        val oil = viewModel()
        oil.submit()
        // An empty oil form fails on mileage, amount, unit price and volume, and each message is
        // keyed by its field.
        assertEquals(setOf(FuelField.MILEAGE, FuelField.PUMP_PRICE, FuelField.UNIT_PRICE, FuelField.VOLUME), oil.state.value.errors.keys)
        assertEquals("请输入泵显金额", oil.state.value.errors[FuelField.PUMP_PRICE])
        oil.onMileageChange("12a3")
        // Non-digits are stripped as they are typed, so 12a3 becomes 123, and a valid value clears
        // that field's error.
        assertEquals("123", oil.state.value.mileage)
        assertEquals(false, FuelField.MILEAGE in oil.state.value.errors)
        val charge = viewModel(EnergyType.ELECTRIC)
        charge.submit()
        // A charge only requires mileage and amount, and it uses its own wording for the amount.
        assertEquals(mapOf(FuelField.MILEAGE to "请输入正确的里程", FuelField.PUMP_PRICE to "请输入充电金额"), charge.state.value.errors)
    }

    @Test
    fun anEditSavesTheSameRecordWithItsNewValues() {
        val backend = StubBackend().start()
        try {
            UserManager.logout()
            Fixtures.login(backend)
            val carId = Fixtures.addCar("凯美瑞")
            // The fixture's 600 and 40.0 come back as mileage and volume, together with an amount
            // of 300 and a unit price of 7.50.
            Fixtures.addRefuel(carId, 3, 600, 40.0)
            val record = runBlocking { DefaultFuelRepository().fuelRecords(carId, page = 1) }.list.single()
            // Passing editRecord fills the form from the stored record.
            val vm = AddFuelViewModel(carId, 100, editRecord = record)
            assertEquals(listOf("600", "300", "7.50", "40"), vm.state.value.run { listOf(mileage, pumpPrice, unitPrice, volume) })
            vm.onMileageChange("650")
            vm.onRemarksChange("改过")
            vm.submit()
            val saved = runBlocking {
                // The test runs on the main thread, so the submit only makes progress while this
                // loop idles the main looper, and the loop stops once isSubmitting turns false.
                while (vm.state.value.isSubmitting) ShadowLooper.idleMainLooper()
                DefaultFuelRepository().fuelRecords(carId, page = 1)
            }.list.single()
            // single() together with the unchanged id shows that the record was updated rather
            // than a second one added; the amount of 300 is kept.
            assertEquals(listOf<Any?>(record.id, 650, "改过", 300.0), listOf(saved.id, saved.latestMileage, saved.remarks, saved.oliPrice))
        } finally {
            backend.stop()
        }
    }
}
