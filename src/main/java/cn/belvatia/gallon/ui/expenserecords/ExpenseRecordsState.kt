package cn.belvatia.gallon.ui.expenserecords

import cn.belvatia.gallon.data.model.ExpenseRecord

/** The expense list of one car, with its paging, refresh, error and delete flags. */
data class ExpenseRecordsState(
    val records: List<ExpenseRecord> = emptyList(),
    val isInitialLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isRefreshing: Boolean = false,
    val canLoadMore: Boolean = true,
    val errorMessage: String? = null,
    val deletingId: Int? = null,
)
