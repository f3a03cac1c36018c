/*
 * Drives the expense screen by watching the signed-in user, the saved current car and car-change
 * events, and publishing the resulting ExpendUiState through uiState. A full load fetches the
 * user's cars, picks one, and then fetchSummary requests that car's expense summary for the chosen
 * period. When only the car or the period changes, reloadSummary skips the car fetch. Each new
 * load or summary reload cancels the previous loadJob. Once a Success state exists, later failures
 * keep it on screen and only set refreshError.
 */
package cn.belvatia.gallon.ui.expend

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belvatia.gallon.data.client.CarChangeNotifier
import cn.belvatia.gallon.data.client.CarClient
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.ExpenseSummary
import cn.belvatia.gallon.data.repository.DefaultExpenseRepository
import cn.belvatia.gallon.data.repository.DefaultUserRepository
import cn.belvatia.gallon.data.repository.ExpenseRepository
import cn.belvatia.gallon.data.repository.UserRepository
import cn.belvatia.gallon.manager.UserManager
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ExpendViewModel(
    private val expenseRepository: ExpenseRepository,
    private val carClient: CarClient,
    private val userRepository: UserRepository,
) : ViewModel() {

    constructor() : this(
        DefaultExpenseRepository(),
        DefaultCarClient(),
        DefaultUserRepository(),
    )

    /**
     * Starts as Loading until the first user emission triggers load.
     */
    private val _uiState = MutableStateFlow<ExpendUiState>(ExpendUiState.Loading)
    val uiState: StateFlow<ExpendUiState> = _uiState.asStateFlow()

    /**
     * Used for every summary request, and changed only through selectPeriod.
     */
    private var period: ExpensePeriod = ExpensePeriod.QUARTER
    /**
     * The car list from the last successful load; syncCurrentCar matches saved cars against it.
     */
    private var allCars: List<CarItem> = emptyList()
    private var loadJob: Job? = null
    private var currentCar: CarItem? = null
    /**
     * The last user key seen, so repeated emissions for the same user do not reload.
     */
    private var observedUserKey: String? = null

    init {
        viewModelScope.launch {
            UserManager.userFlow.collect { user ->
                // Users are identified by id, then phone, else treated as a guest.
                val key = user?.userId ?: user?.phone ?: "guest"
                // Reloads when the user changes, or for the same user while the screen shows
                // NotLoggedIn.
                if (key != observedUserKey || _uiState.value is ExpendUiState.NotLoggedIn) {
                    observedUserKey = key
                    load()
                }
            }
        }
        viewModelScope.launch {
            carClient.currentCarFlow.collect { saved -> syncCurrentCar(saved) }
        }
        viewModelScope.launch {
            CarChangeNotifier.changes.collect {
                // A soft refresh keeps an existing Success or NoCar screen visible instead of
                // falling back to Loading.
                load(softRefresh = _uiState.value is ExpendUiState.Success || _uiState.value is ExpendUiState.NoCar)
            }
        }
    }

    fun refresh() = load(softRefresh = true)

    fun retry() = load()

    fun selectPeriod(newPeriod: ExpensePeriod) {
        if (newPeriod == period) return
        period = newPeriod
        val car = currentCar
        // With a car already chosen, only the summary is refetched; otherwise the full load has to
        // pick a car first.
        if (car != null) {
            reloadSummary(car)
        } else {
            load()
        }
    }

    fun selectCar(car: CarItem) {
        // Compares by id, so another instance of the same car does not refetch.
        if (car.id == currentCar?.id) return
        currentCar = car
        // If currentCarFlow then emits this car, syncCurrentCar sees the same id and does not
        // reload a second time.
        carClient.setCurrentCar(car)
        reloadSummary(car)
    }

    private fun load(softRefresh: Boolean = false) {
        // Cancels the previous load or summary job, so its late result cannot overwrite newer
        // state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val hadSuccess = _uiState.value is ExpendUiState.Success
            val refreshing = _uiState.value as? ExpendUiState.NoCar
            // A soft refresh from NoCar only sets isRefreshing, and an existing Success stays as
            // it is. Any other state, such as a soft refresh from Error, shows Loading.
            if (softRefresh && refreshing != null) {
                _uiState.value = refreshing.copy(isRefreshing = true)
            } else if (!hadSuccess) {
                _uiState.value = ExpendUiState.Loading
            }

            val cars: List<CarItem> = try {
                userRepository.userInfo().cars
            } catch (t: Throwable) {
                // Cancellation by a newer job ends quietly, without touching state.
                if (t is CancellationException) return@launch
                if (!hadSuccess) {
                    _uiState.value = ExpendUiState.Error(t.message ?: "加载资料失败")
                } else {
                    surfaceRefreshError(t.message ?: "刷新资料失败")
                }
                return@launch
            }

            // Stored before picking, so later syncCurrentCar calls match against the fresh list.
            allCars = cars
            val car = pickCar(cars)
            if (car == null) {
                currentCar = null
                // The user has no cars, so the saved selection is cleared too.
                carClient.setCurrentCar(null)
                _uiState.value = ExpendUiState.NoCar(isRefreshing = false)
                return@launch
            }
            currentCar = car
            carClient.setCurrentCar(car)
            fetchSummary(car)
        }
    }

    private fun reloadSummary(car: CarItem) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Keeps a visible Success on screen while refetching; any other state shows Loading.
            if (_uiState.value !is ExpendUiState.Success) {
                _uiState.value = ExpendUiState.Loading
            }
            fetchSummary(car)
        }
    }

    /**
     * Runs inside the caller's job. It builds Success from the car, allCars and the current
     * period, removes sentinel-dated entries, and clears any earlier refresh error.
     */
    private suspend fun fetchSummary(car: CarItem) {
        try {
            val summary = expenseRepository.summary(car.id, period)
            _uiState.value = ExpendUiState.Success(
                car = car,
                cars = allCars,
                summary = summary.filterSentinelCostData(),
                period = period,
                refreshError = null,
            )
        } catch (t: Throwable) {
            if (t is CancellationException) return
            val msg = t.message ?: "加载花费失败"
            // Follows the same rule as load: Error only when there was no Success to keep.
            if (_uiState.value is ExpendUiState.Success) {
                surfaceRefreshError(msg)
            } else {
                _uiState.value = ExpendUiState.Error(msg)
            }
        }
    }

    /**
     * Outside Success the message is dropped.
     */
    private fun surfaceRefreshError(message: String) {
        val current = _uiState.value
        if (current is ExpendUiState.Success) {
            _uiState.value = current.copy(refreshError = message)
        }
    }

    private fun syncCurrentCar(saved: CarItem?) {
        // Until a load has stored cars there is nothing to match, so saved-car changes are
        // ignored.
        if (allCars.isEmpty()) return
        // Prefer the saved car, otherwise the most recently created one.
        val car = saved?.let { selected -> allCars.firstOrNull { it.id == selected.id } }
            ?: allCars.maxByOrNull { it.createTime?.time ?: Long.MIN_VALUE }
            ?: return
        if (car.id == currentCar?.id) return
        currentCar = car
        reloadSummary(car)
    }

    /**
     * Prefers the saved car while it is still in the list, otherwise the newest by createTime. A
     * car without createTime ranks lowest: given A without a time and B at time 100, B is chosen.
     */
    private fun pickCar(cars: List<CarItem>): CarItem? {
        if (cars.isEmpty()) return null
        val saved = carClient.currentCar()
        return saved?.let { s -> cars.firstOrNull { it.id == s.id } }
            ?: cars.maxByOrNull { it.createTime?.time ?: Long.MIN_VALUE }
    }
}

/**
 * 过滤明显无效的占位数据（日期早于 2000 年视为哨兵值）。
 */
internal fun ExpenseSummary.filterSentinelCostData(): ExpenseSummary {
    // One Calendar is reused for every entry, and the year is read in the default time zone, so an
    // entry dated 1970 is dropped while one dated 2000 is kept.
    val cal = Calendar.getInstance()
    val filtered = costData.filter {
        cal.time = it.date
        cal.get(Calendar.YEAR) >= 2000
    }
    // Returns the same instance when nothing was removed.
    return if (filtered.size != costData.size) copy(costData = filtered) else this
}
