/*
 * Holds the add/edit car form's raw text inputs and selections, and derives the fuel type, whether
 * a range-extender energy choice is needed, whether the tank figure is electric, and whether the
 * form may be submitted. The existing* fields act as fallbacks when no new model is picked, and a
 * non-null editingCarId marks edit mode.
 */
package cn.belvatia.gallon.ui.addcar

import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.model.CarType
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelType
import cn.belvatia.gallon.data.model.Location
import cn.belvatia.gallon.data.model.effectiveFuelType

data class AddCarFormState(
    val carType: CarType = CarType.FUEL_CAR,
    val buyingPrice: String = "",
    val carFuelTank: String = "",
    val initialMileage: String = "",
    val buyingTimeMillis: Long = System.currentTimeMillis(),
    val motorcycleShowName: String = "",
    val selectedModel: CarModel? = null,
    val rangeExtenderEnergyType: EnergyType? = null,
    val purchaseYear: String? = null,
    val logo: String? = null,
    val city: Location? = null,
    val isSubmitting: Boolean = false,
    val editingCarId: Int? = null,
    val existingCarModelId: String? = null,
    val existingCarModelName: String? = null,
    val existingCarShowName: String? = null,
    val existingEnergyType: EnergyType? = null,
    val existingFuelType: FuelType? = null,
    val existingFuelTank: String? = null,
    val existingPurchaseYear: String? = null,
    val existingLogo: String? = null,
) {
    val isEditing: Boolean get() = editingCarId != null
    /**
     * Falls back from the picked model to the stored fuel type, then to the stored energy type.
     * For example, with no model, no stored fuel type and stored energy ELECTRIC, the result is
     * ELECTRIC; otherwise it is OIL.
     */
    val effectiveFuelType: FuelType
        get() = selectedModel?.effectiveFuelType
            ?: existingFuelType
            ?: if (existingEnergyType == EnergyType.ELECTRIC) FuelType.ELECTRIC else FuelType.OIL
    val requiresRangeExtenderEnergyType: Boolean get() = effectiveFuelType == FuelType.MIXED
    /**
     * Motorcycles always give false. For MIXED the result follows the chosen range-extender type,
     * so it stays false until one is picked.
     */
    val tankIsElectric: Boolean
        get() = carType != CarType.MOTORCYCLE && if (requiresRangeExtenderEnergyType) {
            rangeExtenderEnergyType == EnergyType.ELECTRIC
        } else {
            effectiveFuelType == FuelType.ELECTRIC
        }

    // Motorcycles only need a show name beyond the common fields; cars need model and purchase details.
    val isValid: Boolean get() =
        city?.id != null &&
            city.parentId != null &&
            buyingPrice.isNotBlank() &&
            carFuelTank.isNotBlank() &&
            if (carType == CarType.MOTORCYCLE) {
                motorcycleShowName.isNotBlank()
            } else {
                (!requiresRangeExtenderEnergyType || rangeExtenderEnergyType != null) &&
                    (selectedModel != null || existingCarModelId != null) &&
                    (purchaseYear != null || isEditing || selectedModel != null)
            }
}
