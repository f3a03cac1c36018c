/*
 * Forwards each Int SOC value to the view model unchanged through an (Int) -> Unit.
 */
package cn.belvatia.gallon.ui.addfuel

/** SOC percent change. */
internal class SocChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.onSocChange(value)
}
