/*
 * Three states of the expense form: editing, saving, or failed with a message.
 */
package cn.belvatia.gallon.ui.expend

sealed interface AddExpenseUiState {
    data object Editing : AddExpenseUiState
    data object Saving : AddExpenseUiState
    data class Error(val message: String) : AddExpenseUiState
}
