/*
 * Implements the no-argument function type, so an instance can be passed wherever a plain callback
 * is expected.
 */
package cn.belvatia.gallon.ui.home

/** Bound reference to [HomeViewModel.refresh]. */
internal class RefreshHomeAction(
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
