/*
 * Reports slider release as a no-argument () -> Unit, apart from the per-value
 * SurplusChangeHandler calls.
 */
package cn.belvatia.gallon.ui.addfuel

/** Remaining-fuel slider released. */
internal class SurplusDragEndedHandler(
    private val viewModel: AddFuelViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.onSurplusDragEnded()
}
