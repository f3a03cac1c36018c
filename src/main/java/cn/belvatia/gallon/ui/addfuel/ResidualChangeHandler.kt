/*
 * Forwards each Int residual value to the view model unchanged, as an (Int) -> Unit.
 */
package cn.belvatia.gallon.ui.addfuel

/** Residual value change. */
internal class ResidualChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.onResidualChange(value)
}
