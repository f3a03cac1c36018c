/*
 * Builds the screen's labels from the vehicle's EnergyTerms. Each getter recomputes its text on
 * access. The date, mileage and volume labels prefix the fueling noun, and the unit texts pass
 * straight through.
 */
package cn.belvatia.gallon.ui.addfuel

import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.EnergyType

/**
 * Derives the nav title and field labels from the vehicle's [EnergyTerms] + edit state.
 */
class EntryLabels(energyType: EnergyType?, private val isEdit: Boolean) {
    val terms = EnergyTerms(energyType)
    val isElectric: Boolean get() = terms.isElectric
    val noun: String get() = terms.fueling
    /**
     * The title is the edit or add prefix, chosen by isEdit, followed by the noun.
     */
    val navTitle: String get() = (if (isEdit) "编辑" else "新增") + noun
    val dateLabel: String get() = "${noun}时间"
    val mileageLabel: String get() = "${noun}时里程"
    val volumeLabel: String get() = "${noun}量"
    val unitPriceLabel: String get() = terms.unitPriceLabel
    val volumeUnit: String get() = terms.volumeUnit
    val unitPriceUnit: String get() = terms.unitPriceUnit
    /**
     * This is built from volumeLabel, so the error message follows the same noun.
     */
    val volumeError: String get() = "请输入正确的$volumeLabel"
}
