/*
 * Wraps viewModel.refresh() as a plain () -> Unit callback.
 */
package cn.belvatia.gallon.ui.expenserecords

internal class ExpenseRecordsRefreshAction(
    private val viewModel: ExpenseRecordsViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.refresh()
    }

}
