/*
 * Exposes the unit-price update as a (String) -> Unit, forwarding the raw text unchanged.
 */
package cn.belvatia.gallon.ui.addfuel

/** Unit-price text-field change. */
internal class UnitPriceChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onUnitPriceChange(value)
}
