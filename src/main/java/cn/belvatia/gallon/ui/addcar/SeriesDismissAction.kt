/*
 * A no-argument callback that calls dismissSeries on the view model.
 */
package cn.belvatia.gallon.ui.addcar

private class SeriesDismissAction(
    private val viewModel: CarPickerViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissSeries()
    }
}
