/*
 * Exposes the mileage update as a (String) -> Unit, passing the text through unchanged.
 */
package cn.belvatia.gallon.ui.addfuel

/** Mileage text-field change. */
internal class MileageChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onMileageChange(value)
}
