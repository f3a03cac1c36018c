/*
 * Holds the fuel-entry form's input as raw text plus flags, and derives its labels and discount
 * from that state each time they are read.
 */
package cn.belvatia.gallon.ui.addfuel

import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.RemainingFuelLevel

/**
 * Numeric inputs stay as strings, so partly typed text is kept until parsed; the residual percent
 * defaults to the LIGHT level's percent converted to Int.
 */
data class AddFuelFormState(
    val energyType: EnergyType? = null,
    val isEdit: Boolean = false,
    val recordId: Int? = null,
    val dateMillis: Long = System.currentTimeMillis(),
    val mileage: String = "",
    val pumpPrice: String = "",
    val unitPrice: String = "",
    val volume: String = "",
    val actualPay: String = "",
    val actualPayManuallyEdited: Boolean = false,
    val surplus: RemainingFuelLevel = RemainingFuelLevel.LIGHT,
    val residualPercent: Int = RemainingFuelLevel.LIGHT.percent.toInt(),
    val isFill: Boolean = true,
    val lastForget: Boolean = false,
    val remarks: String = "",
    val remarkImageUrl: String? = null,
    val remarkImagePreview: Any? = null,
    val isUploadingPhoto: Boolean = false,
    val photoUploadError: String? = null,
    val errors: Map<FuelField, String> = emptyMap(),
    val showErrors: Boolean = false,
    val isSubmitting: Boolean = false,
    val calculatedField: FuelField? = null,
) {
    /**
     * Rebuilt on every access from energyType and isEdit.
     */
    val labels: EntryLabels get() = EntryLabels(energyType, isEdit)

    val discount: Double?
        get() {
            val pump = pumpPrice.toDoubleOrNull() ?: 0.0
            val paid = actualPay.toDoubleOrNull() ?: 0.0
            // Blank or unparsable text counts as 0 and so gives null; pump "300" with paid "280"
            // gives 20.0, while paid "300" gives null.
            if (!(pump > 0 && paid > 0 && paid < pump)) return null
            return pump - paid
        }
}
