package cn.belvatia.gallon.ui.addfuel

/** "Filled to full" checkbox toggle. */
internal class FillChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (Boolean) -> Unit {
    /**
     * Passes the checked state straight to the view model.
     */
    override fun invoke(value: Boolean) = viewModel.onFillChange(value)
}
