/*
 * Forwards remark text to the view model as a (String) -> Unit callback, unchanged.
 */
package cn.belvatia.gallon.ui.addfuel

/** Remarks text-field change. */
internal class RemarksChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onRemarksChange(value)
}
