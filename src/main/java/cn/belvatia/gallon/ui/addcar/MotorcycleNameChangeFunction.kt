/*
 * Function value that passes each edited motorcycle name to the view model as typed.
 */
package cn.belvatia.gallon.ui.addcar

private class MotorcycleNameChangeFunction(
    private val viewModel: AddCarViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.onMotorcycleNameChange(name)
    }
}
