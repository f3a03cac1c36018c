/*
 * Turns the view model's actual-pay update into a (String) -> Unit callback, forwarding each value
 * unchanged.
 */
package cn.belvatia.gallon.ui.addfuel

/** Actual-pay text-field change. */
internal class ActualPayChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onActualPayChange(value)
}
