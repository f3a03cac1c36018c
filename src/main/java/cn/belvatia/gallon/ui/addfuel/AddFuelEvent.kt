/*
 * One-off events for the add-fuel screen: a record was saved, a field should take focus, or a
 * message should be shown.
 */
package cn.belvatia.gallon.ui.addfuel

import cn.belvatia.gallon.data.model.FuelRecord

sealed interface AddFuelEvent {
    data class Saved(val record: FuelRecord) : AddFuelEvent
    data class FocusField(val field: FuelField) : AddFuelEvent
    data class Message(val text: String) : AddFuelEvent
}
