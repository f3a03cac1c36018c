/*
 * Keeps one car's expense records, loaded page by page from the repository, in a single state
 * flow, and sends one-off error texts on a separate shared flow. load and refresh both start again
 * from page one, cancel any fetch still running and replace the list. loadMore appends the next
 * page only when no other fetch is running and the last reply said more pages exist. All three
 * share the page counter. delete handles one record at a time and removes it from the local list
 * when it succeeds.
 */
package cn.belvatia.gallon.ui.expenserecords

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belvatia.gallon.data.repository.DefaultExpenseRepository
import cn.belvatia.gallon.data.repository.ExpenseRepository
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ExpenseRecordsViewModel(
    private val carId: Int,
    private val repository: ExpenseRepository = DefaultExpenseRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(ExpenseRecordsState())
    val state: StateFlow<ExpenseRecordsState> = _state.asStateFlow()
    /**
     * The extra buffer lets tryEmit succeed with no collector waiting, for up to four pending
     * texts; past that tryEmit returns false and the text is lost.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages.asSharedFlow()
    /**
     * The last page number the server confirmed; loadMore asks for the one after it.
     */
    private var page = 1
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    fun load() {
        page = 1
        // Cancelling both jobs stops a late reply from an older fetch from overwriting or
        // appending to the new first page.
        loadJob?.cancel()
        loadMoreJob?.cancel()
        _state.update {
            // The full-screen loading flag is set only when nothing is shown yet; records already
            // on screen stay visible while they reload.
            it.copy(
                isInitialLoading = it.records.isEmpty(),
                errorMessage = null,
            )
        }
        loadJob = viewModelScope.launch {
            runCatching { repository.expenseRecords(carId, page = 1) }
                .onSuccess { data ->
                    page = data.page.coerceAtLeast(1)
                    // For example, page 1 of pageCount 3 with 20 items gives canLoadMore true,
                    // while page 3 of 3, or an empty list, gives false and so stops loadMore.
                    _state.update {
                        it.copy(
                            records = data.list,
                            isInitialLoading = false,
                            isRefreshing = false,
                            canLoadMore = data.page < data.pageCount && data.list.isNotEmpty(),
                            errorMessage = null,
                        )
                    }
                }.onFailure { error ->
                    // A newer load or refresh cancelled this one; the state is now its to write.
                    if (error is CancellationException) return@onFailure
                    // A failed load is kept in state as errorMessage, with fallback text when the
                    // exception has no message.
                    _state.update {
                        it.copy(
                            isInitialLoading = false,
                            isRefreshing = false,
                            errorMessage = error.message ?: "加载失败",
                        )
                    }
                }
        }
    }

    fun refresh() {
        page = 1
        loadJob?.cancel()
        loadMoreJob?.cancel()
        // isInitialLoading is left as it is, so the current list stays under the refresh
        // indicator.
        _state.update { it.copy(isRefreshing = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            runCatching { repository.expenseRecords(carId, page = 1) }
                .onSuccess { data ->
                    page = data.page.coerceAtLeast(1)
                    _state.update {
                        it.copy(
                            records = data.list,
                            isInitialLoading = false,
                            isRefreshing = false,
                            canLoadMore = data.page < data.pageCount && data.list.isNotEmpty(),
                            errorMessage = null,
                        )
                    }
                }.onFailure { error ->
                    if (error is CancellationException) return@onFailure
                    // The records already shown are kept; the error is reported once through
                    // messages instead of through state.
                    _state.update { it.copy(isRefreshing = false) }
                    _messages.tryEmit(error.message ?: "刷新失败")
                }
        }
    }

    fun loadMore() {
        val current = _state.value
        // Skips the call while any other fetch is running or no further page exists, so pages are
        // neither requested twice nor mixed in out of order.
        if (current.isLoadingMore || current.isRefreshing || !current.canLoadMore || current.isInitialLoading) return
        _state.update { it.copy(isLoadingMore = true) }
        loadMoreJob = viewModelScope.launch {
            runCatching { repository.expenseRecords(carId, page = page + 1) }
                .onSuccess { data ->
                    page = data.page.coerceAtLeast(page)
                    // Appends to the records that are in state when the update runs.
                    _state.update {
                        it.copy(
                            records = it.records + data.list,
                            isLoadingMore = false,
                            canLoadMore = data.page < data.pageCount && data.list.isNotEmpty(),
                        )
                    }
                }.onFailure { error ->
                    _state.update { it.copy(isLoadingMore = false) }
                }
        }
    }

    fun delete(id: Int) {
        // Only one delete runs at a time; a second call made while deletingId is set is ignored,
        // not queued.
        if (_state.value.deletingId != null) return
        _state.update { it.copy(deletingId = id) }
        viewModelScope.launch {
            runCatching { repository.deleteExpense(id) }
                .onSuccess {
                    // Removes the record by id in place rather than reloading, so the paging
                    // position and the other records stay as they are.
                    _state.update {
                        it.copy(
                            records = it.records.filterNot { record -> record.id == id },
                            deletingId = null,
                        )
                    }
                }.onFailure { error ->
                    _state.update { it.copy(deletingId = null) }
                    _messages.tryEmit(error.message ?: "删除失败")
                }
        }
    }
}
