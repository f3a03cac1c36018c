/*
 * Forwards each invocation to the view model's retry, so an instance can serve as a no-argument
 * callback.
 */
package cn.belvatia.gallon.ui.home

internal class RetryHomeAction(
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
