/*
 * Keeps one car's fuel records in a state flow, paging them from the repository and sending
 * one-off error texts through a shared flow. load and refresh both start again from page one,
 * cancel any pending first-page or next-page job and replace the list. loadMore appends the next
 * page only when nothing else is loading and the last page reported more. The page counter is
 * shared by these three paths, and delete removes one record at a time without reloading.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.data.repository.FuelRepository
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

/**
 * energyType is read only to seed the initial state.
 */
class FuelRecordsViewModel(
    private val carId: Int,
    energyType: EnergyType? = null,
    private val repository: FuelRepository = DefaultFuelRepository()
) : ViewModel() {
    private val _state = MutableStateFlow(
        FuelRecordsState(
            energyType = energyType
        )
    )
    val state: StateFlow<FuelRecordsState> = _state.asStateFlow()

    /**
     * With no replay, messages sent while nobody collects are lost; the buffer of four lets
     * tryEmit succeed while a collector lags, and drops the message once the buffer is full.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    /**
     * Last page number loaded. load and refresh reset it to 1, and loadMore asks for the page
     * after it.
     */
    private var page = 1
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    fun load() {
        page = 1
        loadJob?.cancel()
        loadMoreJob?.cancel()
        // The initial-loading flag is set only when no records are held, so a reload over a shown
        // list keeps the list and does not set it.
        _state.update { it.copy(isInitialLoading = it.records.isEmpty(), errorMessage = null) }
        loadJob = viewModelScope.launch {
            runCatching { repository.fuelRecords(carId, page = 1) }
                .onSuccess { result ->
                    page = result.page.coerceAtLeast(1)
                    // canLoadMore is true for page 2 of 3 with items and false for page 3 of 3; an
                    // empty page also stops paging whatever pageCount says.
                    _state.update {
                        it.copy(
                            records = result.list,
                            totalCount = result.totalCount,
                            isInitialLoading = false,
                            isRefreshing = false,
                            canLoadMore = result.page < result.pageCount && result.list.isNotEmpty(),
                            errorMessage = null
                        )
                    }
                }
                .onFailure { throwable ->
                    // A newer load or refresh cancelled this one; the state is now its to write.
                    if (throwable is CancellationException) return@onFailure
                    // A failed load records its error in the state, where it stays until the next
                    // load or refresh clears it.
                    _state.update {
                        it.copy(
                            isInitialLoading = false,
                            isRefreshing = false,
                            errorMessage = throwable.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    fun refresh() {
        page = 1
        loadJob?.cancel()
        loadMoreJob?.cancel()
        // Unlike load, refresh keeps the current records and sets only the refreshing flag.
        _state.update { it.copy(isRefreshing = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            runCatching { repository.fuelRecords(carId, page = 1) }
                .onSuccess { result ->
                    page = result.page.coerceAtLeast(1)
                    _state.update {
                        it.copy(
                            records = result.list,
                            totalCount = result.totalCount,
                            isInitialLoading = false,
                            isRefreshing = false,
                            canLoadMore = result.page < result.pageCount && result.list.isNotEmpty(),
                            errorMessage = null
                        )
                    }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) return@onFailure
                    // A failed refresh keeps the old list and reports the error as a one-off
                    // message instead of an error state.
                    _state.update { it.copy(isRefreshing = false) }
                    _messages.tryEmit(throwable.message ?: "刷新失败")
                }
        }
    }

    fun loadMore() {
        val current = _state.value
        // Only one next-page request runs at a time, and none runs while the first page is loading
        // or refreshing.
        if (current.isLoadingMore || current.isRefreshing || !current.canLoadMore || current.isInitialLoading) return
        _state.update { it.copy(isLoadingMore = true) }
        loadMoreJob = viewModelScope.launch {
            // On success the counter takes the reported page but never goes lower: after page 2, a
            // reply of page 1 leaves it at 2.
            runCatching { repository.fuelRecords(carId, page = page + 1) }
                .onSuccess { result ->
                    page = result.page.coerceAtLeast(page)
                    _state.update {
                        it.copy(
                            records = it.records + result.list,
                            totalCount = result.totalCount,
                            isLoadingMore = false,
                            canLoadMore = result.page < result.pageCount && result.list.isNotEmpty()
                        )
                    }
                }
                .onFailure {
                    // This also runs when load or refresh cancels the job, which clears the
                    // loading-more flag; no message is sent.
                    _state.update { state -> state.copy(isLoadingMore = false) }
                }
        }
    }

    fun delete(id: Int) {
        // While one delete is pending, further calls are ignored.
        if (_state.value.deletingId != null) return
        _state.update { it.copy(deletingId = id) }
        viewModelScope.launch {
            runCatching { repository.deleteFuelRecord(id) }
                .onSuccess {
                    // The record is removed locally by id, and the total is floored at 0.
                    _state.update {
                        it.copy(
                            records = it.records.filterNot { record -> record.id == id },
                            totalCount = (it.totalCount - 1).coerceAtLeast(0),
                            deletingId = null
                        )
                    }
                }
                .onFailure { throwable ->
                    _state.update { it.copy(deletingId = null) }
                    _messages.tryEmit(throwable.message ?: "删除失败")
                }
        }
    }

    // Mileage of the entry that follows the given record in the list, or 0 if there is none.
    fun previousMileageFor(record: FuelRecord): Int {
        val records = _state.value.records
        val index = records.indexOfFirst { it.id == record.id }
        // A record that is absent or last in the list yields 0; in a list of three, the one at
        // index 2 has no follower.
        if (index < 0 || index + 1 >= records.size) return 0
        // A follower with no mileage also yields 0.
        return records[index + 1].latestMileage ?: 0
    }
}
