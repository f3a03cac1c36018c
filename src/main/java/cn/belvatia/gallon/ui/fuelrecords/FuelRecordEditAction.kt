/*
 * A click action that opens the editor for one record, passing along the mileage the view model
 * reports as preceding that record.
 */
package cn.belvatia.gallon.ui.fuelrecords

import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord

internal class FuelRecordEditAction(
    private val record: FuelRecord,
    private val displayEnergyType: EnergyType,
    private val onEdit: (FuelRecord, Int) -> Unit,
    private val viewModel: FuelRecordsViewModel,
) : () -> Unit {
    override operator fun invoke() {
        // A record with no energy type is handed over as a copy carrying the displayed type, so
        // the editor gets a non-null type.
        onEdit(
            if (record.energyType == null) record.copy(energyType = displayEnergyType) else record,
            viewModel.previousMileageFor(record)
        )
    }
}
