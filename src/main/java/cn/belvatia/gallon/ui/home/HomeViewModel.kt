/*
 * Drives the home screen: it loads the user profile and car list, picks a car, fetches that car's
 * fuel data and publishes each step as a HomeUiState. Three collectors started in init trigger
 * reloads: a change of user, a current car from carClient and car-change notices. Every fetch runs
 * in loadJob, which is cancelled before the next one starts, so only the latest request writes
 * state. The fields range, currentCar and allCars keep the selection between loads.
 */
package cn.belvatia.gallon.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belvatia.gallon.data.client.CarChangeNotifier
import cn.belvatia.gallon.data.client.CarClient
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.ExpenseSummary
import cn.belvatia.gallon.data.model.FuelRange
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.data.repository.DefaultExpenseRepository
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.data.repository.DefaultUserRepository
import cn.belvatia.gallon.data.repository.ExpenseRepository
import cn.belvatia.gallon.data.repository.FuelRepository
import cn.belvatia.gallon.data.repository.UserRepository
import cn.belvatia.gallon.manager.UserManager
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
  private val fuelRepository: FuelRepository,
  private val expenseRepository: ExpenseRepository,
  private val carClient: CarClient,
  private val userRepository: UserRepository,
) : ViewModel() {

  /**
   * Fills each dependency with its Default implementation.
   */
  constructor() : this(
    DefaultFuelRepository(),
    DefaultExpenseRepository(),
    DefaultCarClient(),
    DefaultUserRepository(),
  )

  private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
  val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()
  /**
   * Read by every fuel, expense and forecast fetch at the time it runs; changed only by
   * selectRange.
   */
  private var range = FuelRange.THREE_MONTHS
  private var currentCar: CarItem? = null
  /**
   * Car list from the last profile load; syncCurrentCar does nothing while it is empty.
   */
  private var allCars: List<CarItem> = emptyList()
  private var loadJob: Job? = null
  /**
   * Identity of the last loaded user, so repeated emissions of the same user do not reload.
   */
  private var observedUserKey: String? = null

  init {
    viewModelScope.launch {
      UserManager.userFlow.collect { user ->
        val key = user?.userId ?: user?.phone ?: "guest"
        // Also reloads for an unchanged key while NotLoggedIn is shown.
        if (key != observedUserKey || _uiState.value is HomeUiState.NotLoggedIn) {
          observedUserKey = key
          load()
        }
      }
    }
    // 监听当前车型变化
    viewModelScope.launch {
      carClient.currentCarFlow.collect { car ->
        syncCurrentCar(car)
      }
    }
    // 监听车辆变更通知并刷新
    viewModelScope.launch {
      CarChangeNotifier.changes.collect {
        // Keeps data on screen only when a Success is shown; a NoCar state goes back to Loading.
        load(softRefresh = _uiState.value is HomeUiState.Success)
      }
    }
  }

  fun retry() = load()

  fun refresh() = load(softRefresh = true)

  fun selectRange(newRange: FuelRange) {
    if (newRange == range) return
    range = newRange
    val car = currentCar
    // With a known car only fuel data is refetched; otherwise a full load must pick a car first.
    if (car != null) {
      reloadFuelInfo(car)
    } else {
      load()
    }
  }

  fun selectCar(car: CarItem) {
    // carClient is updated before the reload so the choice is saved even if the fetch fails.
    if (car.id == currentCar?.id) return
    currentCar = car
    carClient.setCurrentCar(car)
    reloadFuelInfo(car)
  }

  private fun load(softRefresh: Boolean = false) {
    loadJob?.cancel()
    loadJob = viewModelScope.launch {
      val previous = _uiState.value as? HomeUiState.Success
      val noCar = _uiState.value as? HomeUiState.NoCar
      when {
        // A soft refresh keeps the shown Success or NoCar with isRefreshing set; anything else
        // shows Loading.
        softRefresh && previous != null -> _uiState.value = previous.copy(isRefreshing = true, warning = null)
        softRefresh && noCar != null -> _uiState.value = noCar.copy(isRefreshing = true)
        else -> _uiState.value = HomeUiState.Loading
      }

      // previous was read before Loading was set, so even a hard reload that fails falls back to
      // the old Success with a warning; null ends the load.
      val profile = fetchRequired("加载资料失败", previous) {
        userRepository.userInfo()
      } ?: return@launch

      syncUser(profile.user)

      val cars = profile.cars
      allCars = cars
      val car = pickCar(cars)
      if (car == null) {
        currentCar = null
        carClient.setCurrentCar(null)
        // A fresh NoCar also clears any isRefreshing flag.
        _uiState.value = HomeUiState.NoCar()
        return@launch
      }
      // currentCar is set before carClient, so if currentCarFlow then emits this car,
      // syncCurrentCar sees the same id and does nothing.
      currentCar = car
      carClient.setCurrentCar(car)
      fetchFuelInfo(car)
    }
  }

  /** 只重新加载油耗信息，不刷新车型列表 */
  private fun reloadFuelInfo(car: CarItem) {
    loadJob?.cancel()
    loadJob = viewModelScope.launch {
      val previous = _uiState.value as? HomeUiState.Success
      if (previous != null) {
        _uiState.value = previous.copy(isRefreshing = true, warning = null)
      } else {
        _uiState.value = HomeUiState.Loading
      }
      fetchFuelInfo(car)
    }
  }

  private suspend fun fetchFuelInfo(car: CarItem) {
    // Usually the refreshing Success set by the caller; its values serve as fallbacks below.
    val previous = _uiState.value as? HomeUiState.Success
    val oilwear = fetchRequired("加载油耗失败", previous) {
      fuelRepository.oilwearSummary(car.id, range)
    } ?: return

    // 费用和记录独立获取，失败不影响主页面
    val costSummary = runCatching {
      expenseRepository.summary(car.id, range.toExpensePeriod())
    }.getOrDefault(previous?.costSummary ?: ExpenseSummary())

    // A failed page gives an empty list, while recordCount falls back to the previous count.
    val recordPage = runCatching { fuelRepository.fuelRecords(car.id, page = 1) }.getOrNull()

    val forecast = runCatching { fuelRepository.refuelForecast(car.id) }
      .getOrDefault(previous?.forecast)

    // runCatching also swallows the cancellation of a load that a newer one replaced; that load
    // must not write its older car or range.
    currentCoroutineContext().ensureActive()
    _uiState.value = HomeUiState.Success(
      car = car,
      cars = allCars,
      fuelInfo = oilwear,
      costSummary = costSummary,
      forecast = forecast,
      recentFuelRecords = recordPage?.list.orEmpty(),
      range = range,
      isRefreshing = false,
      warning = null,
      recordCount = recordPage?.totalCount ?: previous?.recordCount,
    )
  }

  private fun emitError(message: String, previous: HomeUiState.Success?) {
    _uiState.value = previous?.copy(isRefreshing = false, warning = message)
      ?: HomeUiState.Error(message)
  }

  /**
   * Runs block, waits 450 ms after a failure and tries once more; only the second failure is
   * reported, and null is returned either way.
   */
  private suspend fun <T : Any> fetchRequired(
    fallbackMessage: String,
    previous: HomeUiState.Success?,
    block: suspend () -> T,
  ): T? {
    val first = runCatching { block() }
    first.getOrNull()?.let { return it }

    delay(450)
    // Cancellation is not reported, so a replaced load cannot overwrite newer state with an error.
    return runCatching { block() }
      .onFailure { if (it !is CancellationException) emitError(it.message ?: fallbackMessage, previous) }
      .getOrNull()
  }

  /** 按已保存的车型在列表中匹配，否则取最新添加的车型，并在车型变化时重新加载油耗信息 */
  private fun syncCurrentCar(saved: CarItem?) {
    if (allCars.isEmpty()) return
    // A saved car missing from the list, or no saved car, falls back to the newest car by
    // createTime.
    val target = saved?.let { s -> allCars.find { it.id == s.id } }
      ?: allCars.maxByOrNull { it.createTime?.time ?: Long.MIN_VALUE }
      ?: return
    // carClient is not set again here, since this car came from its flow.
    if (target.id == currentCar?.id) return
    currentCar = target
    reloadFuelInfo(target)
  }

  private fun syncUser(profileUser: User) {
    // Keeps the stored userId when the profile has none; the other listed fields take the
    // profile's values.
    UserManager.updateUser { prev ->
      prev.copy(
        userId = profileUser.userId ?: prev.userId,
        nickname = profileUser.nickname,
        imgurl = profileUser.imgurl,
        telephone = profileUser.telephone,
        label = profileUser.label,
        registerDate = profileUser.registerDate,
        boundPhone = profileUser.boundPhone,
        boundWechat = profileUser.boundWechat,
      )
    }
  }

  private fun pickCar(cars: List<CarItem>): CarItem? {
    if (cars.isEmpty()) return null
    val defaultCar = carClient.currentCar()
    if (defaultCar != null) {
      cars.find { it.id == defaultCar.id }?.let { return it }
    }
    // A null createTime ranks as Long.MIN_VALUE; if every car lacks one, maxByOrNull returns the
    // first in the list.
    return cars.maxByOrNull { it.createTime?.time ?: Long.MIN_VALUE }
  }
}

/** [FuelRange] → [ExpensePeriod] 映射 */
private fun FuelRange.toExpensePeriod(): ExpensePeriod = when (this) {
    // Only THREE_MONTHS changes name, becoming QUARTER; the other ranges map to periods of the
    // same name.
    FuelRange.THREE_MONTHS -> ExpensePeriod.QUARTER
    FuelRange.HALF_YEAR    -> ExpensePeriod.HALF_YEAR
    FuelRange.THIS_YEAR    -> ExpensePeriod.THIS_YEAR
    FuelRange.ONE_YEAR     -> ExpensePeriod.ONE_YEAR
    FuelRange.ALL          -> ExpensePeriod.ALL
}
