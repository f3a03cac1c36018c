/*
 * Exposes the pump-price update as a (String) -> Unit; the raw text passes through unchanged.
 */
package cn.belvatia.gallon.ui.addfuel

/** Pump-price text-field change. */
internal class PumpPriceChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onPumpPriceChange(value)
}
