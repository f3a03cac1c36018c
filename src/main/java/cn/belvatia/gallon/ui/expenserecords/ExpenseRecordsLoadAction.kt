/*
 * Wraps viewModel.load() as a plain () -> Unit callback.
 */
package cn.belvatia.gallon.ui.expenserecords

internal class ExpenseRecordsLoadAction(
    private val viewModel: ExpenseRecordsViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.load()
    }

}
