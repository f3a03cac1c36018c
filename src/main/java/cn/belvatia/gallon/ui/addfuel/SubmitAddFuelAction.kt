package cn.belvatia.gallon.ui.addfuel

/** Submits the form from the screen's Submit button. */
internal class SubmitAddFuelAction(
    private val viewModel: AddFuelViewModel,
) : () -> Unit {
    /**
     * Each press goes straight to submit; nothing is debounced here.
     */
    override fun invoke() = viewModel.submit()
}
