/*
 * Passes each chosen RemainingFuelLevel to the view model; slider release is a separate call, made
 * through SurplusDragEndedHandler.
 */
package cn.belvatia.gallon.ui.addfuel

import cn.belvatia.gallon.data.model.RemainingFuelLevel

/** Remaining-fuel level change. */
internal class SurplusChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (RemainingFuelLevel) -> Unit {
    override fun invoke(value: RemainingFuelLevel) = viewModel.onSurplusChange(value)
}
