/*
 * A stable zero-argument callback that asks the view model to refresh records.
 */
package cn.belvatia.gallon.ui.fuelrecords

internal class FuelRecordsRefreshAction(
    private val viewModel: FuelRecordsViewModel,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.refresh()
    }
}
