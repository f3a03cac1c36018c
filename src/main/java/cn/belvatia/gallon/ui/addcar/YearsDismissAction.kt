/*
 * A no-argument callback that calls dismissYears on the view model.
 */
package cn.belvatia.gallon.ui.addcar

private class YearsDismissAction(
    private val viewModel: CarPickerViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissYears()
    }
}
