package cn.belvatia.gallon.ui.home

/**
 * Same shape as RefreshHomeAction, but invoking calls retry on the held view model.
 */
private class RetryHomeAction(
    private val receiver: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.retry()
    }
}
