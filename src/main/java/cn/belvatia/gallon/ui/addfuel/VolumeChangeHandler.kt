/*
 * Forwards volume text unchanged to the view model through a (String) -> Unit callback.
 */
package cn.belvatia.gallon.ui.addfuel

/** Volume text-field change. */
internal class VolumeChangeHandler(
    private val viewModel: AddFuelViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onVolumeChange(value)
}
