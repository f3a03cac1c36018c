/*
 * Callback that passes a chosen vehicle type on to the view model's selectVehicleType.
 */
package cn.belvatia.gallon.ui.addcar

import cn.belvatia.gallon.data.model.VehicleType

private class VehicleTypeSelector(
    private val viewModel: CarPickerViewModel,
) : (VehicleType) -> Unit {
    override fun invoke(vehicleType: VehicleType) {
        viewModel.selectVehicleType(vehicleType)
    }
}
