/*
 * Function value that passes each edited fuel tank capacity text to the view model unparsed.
 */
package cn.belvatia.gallon.ui.addcar

private class CarFuelTankChangeFunction(
    private val viewModel: AddCarViewModel,
) : (String) -> Unit {
    override fun invoke(capacity: String) {
        viewModel.onCarFuelTankChange(capacity)
    }
}
