/*
 * Holds one immutable snapshot of a car picker screen's state, from vehicle type and brands down
 * through series, years and models, plus flags derived from those lists.
 */
package cn.belvatia.gallon.ui.addcar

import cn.belvatia.gallon.data.model.Brand
import cn.belvatia.gallon.data.model.BrandSeriesGroup
import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.model.CarSeries
import cn.belvatia.gallon.data.model.VehicleType

/**
 * Defaults offer both vehicle types with passenger chosen, and nothing loaded or selected.
 */
data class CarPickerUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val availableVehicleTypes: List<VehicleType> = listOf(VehicleType.PASSENGER, VehicleType.COMMERCIAL),
    val vehicleType: VehicleType = VehicleType.PASSENGER,
    val brands: List<Brand> = emptyList(),
    val seriesList: List<BrandSeriesGroup> = emptyList(),
    val yearList: List<String> = emptyList(),
    val modelList: List<CarModel> = emptyList(),
    val showModels: Boolean = false,
    val selectedBrand: Brand? = null,
    val selectedSeries: CarSeries? = null,
    val selectedYear: String? = null,
) {
    val seriesVisible: Boolean get() = seriesList.isNotEmpty()
    val yearsVisible: Boolean get() = yearList.isNotEmpty()
    /**
     * True with the default two types, false once only one is offered.
     */
    val showVehicleTypeSegment: Boolean
        get() = availableVehicleTypes.size > 1
    /**
     * A non-empty seriesList or yearList, or showModels, alone makes this false.
     */
    val atRoot: Boolean
        get() = !seriesVisible && !yearsVisible && !showModels
}
