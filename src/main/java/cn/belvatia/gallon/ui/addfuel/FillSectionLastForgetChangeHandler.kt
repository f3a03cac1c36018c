package cn.belvatia.gallon.ui.addfuel

/** "Last forgot to record" checkbox toggle next to the fill toggle. */
internal class FillSectionLastForgetChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (Boolean) -> Unit {
    /**
     * Calls the same view model method as LastForgetChangeHandler does.
     */
    override fun invoke(value: Boolean) = viewModel.onLastForgetChange(value)
}
