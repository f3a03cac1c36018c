/*
 * Wraps the view model's submit call as a plain no-argument function value.
 */
package cn.belvatia.gallon.ui.addcar

private class AddCarSubmitFunction(
    private val viewModel: AddCarViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}
