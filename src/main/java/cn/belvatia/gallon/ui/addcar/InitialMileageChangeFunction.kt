/*
 * Function value that passes each edited initial mileage text to the view model unparsed.
 */
package cn.belvatia.gallon.ui.addcar

private class InitialMileageChangeFunction(
    private val viewModel: AddCarViewModel,
) : (String) -> Unit {
    override fun invoke(mileage: String) {
        viewModel.onInitialMileageChange(mileage)
    }
}
