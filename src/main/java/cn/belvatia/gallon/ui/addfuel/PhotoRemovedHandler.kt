/*
 * Wraps the view model's photo removal as a no-argument () -> Unit callback.
 */
package cn.belvatia.gallon.ui.addfuel

/** Remove the picked photo. */
internal class PhotoRemovedHandler(
    private val viewModel: AddFuelViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.onPhotoRemoved()
}
