/*
 * A no-argument callback that calls retry on the view model.
 */
package cn.belvatia.gallon.ui.addcar

private class RetryAction(
    private val viewModel: CarPickerViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
