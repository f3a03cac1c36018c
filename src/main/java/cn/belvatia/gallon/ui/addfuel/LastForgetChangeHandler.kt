package cn.belvatia.gallon.ui.addfuel

/** "Last forgot to record" checkbox toggle next to the SOC input. */
internal class LastForgetChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (Boolean) -> Unit {
    /**
     * Calls the same view model method as FillSectionLastForgetChangeHandler does.
     */
    override fun invoke(value: Boolean) = viewModel.onLastForgetChange(value)
}
