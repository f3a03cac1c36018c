/*
 * Callback bound to one year that calls selectYear with it when invoked.
 */
package cn.belvatia.gallon.ui.addcar

private class YearSelectAction(
    private val viewModel: CarPickerViewModel,
    private val year: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectYear(year)
    }
}
