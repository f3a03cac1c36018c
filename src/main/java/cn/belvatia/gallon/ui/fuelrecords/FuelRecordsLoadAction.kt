/*
 * A stable zero-argument callback that asks the view model to load records.
 */
package cn.belvatia.gallon.ui.fuelrecords

internal class FuelRecordsLoadAction(
    private val viewModel: FuelRecordsViewModel,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.load()
    }
}
