/*
 * Draws one row of the lazy fuel record list. It looks up the record at the given index, builds an
 * edit click action for it, and hands the record, the energy terms and that action to the card.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord

internal class FuelRecordItemContent(
    private val items: List<FuelRecord>,
    private val terms: EnergyTerms,
    private val displayEnergyType: EnergyType,
    private val onEdit: (FuelRecord, Int) -> Unit,
    private val viewModel: FuelRecordsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so it must come from a list sized by these same items.
        val record = items[index]
        // Keyed on the record, displayed type, callback and view model, so recompositions reuse
        // one action instance until one of these changes.
        val onClick = remember(record, displayEnergyType.ordinal, onEdit, viewModel) {
            FuelRecordEditAction(
                record = record,
                displayEnergyType = displayEnergyType,
                onEdit = onEdit,
                viewModel = viewModel,
            )
        }
        FuelRecordCard(
            record,
            terms,
            onClick,
        )
    }
}
