/*
 * Immutable UI state for a paged fuel-record list, holding the loaded records, loading and refresh
 * flags, paging availability, error text and the id being deleted.
 */
package cn.belvatia.gallon.ui.fuelrecords

import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord

data class FuelRecordsState(
    val energyType: EnergyType? = null,
    val records: List<FuelRecord> = emptyList(),
    val totalCount: Int = 0,
    val isInitialLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isRefreshing: Boolean = false,
    val canLoadMore: Boolean = true,
    val errorMessage: String? = null,
    val deletingId: Int? = null,
) {
    /**
     * Read from the first record only; an empty list gives 0.
     */
    val latestMileage: Int
        get() = records.firstOrNull()?.latestMileage ?: 0

    /**
     * The first record's energy type wins over the stored energyType, which is used only when the
     * list is empty and may itself be null.
     */
    val terms: EnergyTerms
        get() = EnergyTerms(records.firstOrNull()?.energyType ?: energyType)
}
