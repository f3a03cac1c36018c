/*
 * Drives a step-by-step car picker that goes from brand to series, then an optional purchase year,
 * then model. Every step's lists, selections, loading flag and error text live in one state flow
 * that callers see read-only. Each select method first clears the layers below it and then hands a
 * repository call to fetch. Fetch cancels the previous request through the shared job, so only the
 * newest step writes results. back and retry read the current state to choose which layer to close
 * or which step to repeat.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.belvatia.gallon.data.model.Brand
import cn.belvatia.gallon.data.model.CarSeries
import cn.belvatia.gallon.data.model.VehicleType
import cn.belvatia.gallon.data.repository.CarRepository
import cn.belvatia.gallon.data.repository.DefaultCarRepository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 车型选择流程驱动:品牌 → 车系 → (年款) → 车型。每步独立请求,
 * 切换时取消上一个在途请求,避免老数据覆盖新 UI。
 */
class CarPickerViewModel(
  private val repository: CarRepository,
  availableVehicleTypes: List<VehicleType> = listOf(VehicleType.PASSENGER, VehicleType.COMMERCIAL)
) : ViewModel() {

  constructor() : this(DefaultCarRepository())

  constructor(availableVehicleTypes: List<VehicleType>) : this(DefaultCarRepository(), availableVehicleTypes)

  private val _uiState =
    MutableStateFlow(
      CarPickerUiState(
        availableVehicleTypes = availableVehicleTypes,
        vehicleType = availableVehicleTypes.firstOrNull() ?: VehicleType.PASSENGER
      )
    )
  val uiState: StateFlow<CarPickerUiState> = _uiState.asStateFlow()

  /**
   * The single in-flight request, cancelled by fetch and by both series and year dismissals.
   */
  private var job: Job? = null

  init {
    // Works only because _uiState is declared above it, since initializers and init blocks run in
    // declaration order.
    loadBrands()
  }

  /** 加载(或空态重试)的品牌列表:重置车系/年款/车型,回品牌层。 */
  fun loadBrands() {
    // 重置每步数据与失败态,保留车型分段。
    _uiState.value =
      CarPickerUiState(
        availableVehicleTypes = _uiState.value.availableVehicleTypes,
        vehicleType = _uiState.value.vehicleType
      )
    fetch("加载品牌失败") { state ->
      state.copy(brands = repository.brands(state.vehicleType.code))
    }
  }

  /** 切换车型分段 → 重新拉取该分段品牌并回品牌层(分段锁数据)。 */
  fun selectVehicleType(type: VehicleType) {
    // Reselecting the current segment returns early and keeps the loaded brands and any selection.
    if (type == _uiState.value.vehicleType) return
    // 切分段时同时丢弃旧分段的下级数据。
    _uiState.value =
      CarPickerUiState(
        availableVehicleTypes = _uiState.value.availableVehicleTypes,
        vehicleType = type
      )
    fetch("加载品牌失败") { state ->
      state.copy(brands = repository.brands(type.code))
    }
  }

  fun selectBrand(brand: Brand) {
    // Clears every layer below the brand before the request, so the old brand's series or models
    // never show while loading.
    _uiState.update {
      it.copy(
        selectedBrand = brand,
        selectedSeries = null,
        selectedYear = null,
        seriesList = emptyList(),
        yearList = emptyList(),
        modelList = emptyList(),
        showModels = false
      )
    }
    fetch("加载车系失败") { state ->
      val series = repository.seriesByBrand(brand.id)
      // 接口成功但返回空 → 给文字错误态,让用户换品牌。
      state.copy(
        seriesList = series,
        errorMessage = if (series.isEmpty()) "该品牌暂无车系数据,换一个再试" else null
      )
    }
  }

  fun selectSeries(series: CarSeries) {
    _uiState.update {
      it.copy(
        selectedSeries = series,
        selectedYear = null,
        yearList = emptyList(),
        modelList = emptyList(),
        showModels = false
      )
    }
    fetch("加载年款失败") { state ->
      val years = repository.purchaseYears(series.id)
      // A series with years shows the year list. One without years requests models with a null
      // year and opens the model layer directly, so a later retry repeats selectSeries because no
      // year is set.
      if (years.isNotEmpty()) {
        state.copy(yearList = years)
      } else {
        // 空年款数据:跳过年款直接拉车型。
        val models = repository.models(series.id, null)
        state.copy(yearList = emptyList(), modelList = models, showModels = true)
      }
    }
  }

  fun selectYear(year: String) {
    // This does nothing if no series is selected.
    val series = _uiState.value.selectedSeries ?: return
    // Drops the previous year's models so none show while the new ones load.
    _uiState.update { it.copy(selectedYear = year, modelList = emptyList(), showModels = false) }
    fetch("加载车型失败") { state ->
      state.copy(modelList = repository.models(series.id, year), showModels = true)
    }
  }

  fun dismissSeries() {
    // A request still loading for the closed layers would otherwise write them back.
    job?.cancel()
    // Keeps selectedBrand and brands, which returns the picker to the brand layer.
    _uiState.update {
      it.copy(
        isLoading = false,
        errorMessage = null,
        seriesList = emptyList(),
        selectedSeries = null,
        selectedYear = null,
        yearList = emptyList(),
        modelList = emptyList(),
        showModels = false
      )
    }
  }

  fun dismissYears() {
    job?.cancel()
    // Keeps the selected series and its list, which returns the picker to the series layer.
    _uiState.update {
      it.copy(
        isLoading = false,
        errorMessage = null,
        selectedYear = null,
        yearList = emptyList(),
        modelList = emptyList(),
        showModels = false
      )
    }
  }

  /** The error banner's 知道了. */
  fun clearError() {
    _uiState.update { it.copy(errorMessage = null) }
  }

  fun dismissModels() {
    // Only hides the layer: modelList and selectedYear stay, and the running request is not
    // cancelled.
    _uiState.update { it.copy(showModels = false) }
  }

  /** 系统返回:车型层 → 年款层(有年款)→ 车系层 → 品牌层(不可再退)。 */
  fun back() {
    val s = _uiState.value
    // Checks run from the deepest layer up, so each call closes one layer. At the brand layer
    // nothing matches and the call does nothing.
    when {
      s.showModels -> dismissModels()
      s.yearsVisible -> dismissYears()
      s.seriesVisible -> dismissSeries()
    }
  }

  /** 错误/空态重试:重做最近一步请求(无任何选择时重新加载品牌)。 */
  fun retry() {
    val s = _uiState.value
    // Repeats the deepest step that has a selection. For example, with a brand and series chosen
    // but no year, it calls selectSeries again, which also resets years and models.
    when {
      s.selectedYear != null -> selectYear(s.selectedYear)
      s.selectedSeries != null -> selectSeries(s.selectedSeries)
      s.selectedBrand != null -> selectBrand(s.selectedBrand)
      else -> loadBrands()
    }
  }

  /**
   * 在可取消的协程里跑一步请求:置 loading、清错态,完成后写回结果;失败写 errorMessage。
   * 启动前取消上一个在途请求。
   */
  private fun fetch(onFail: String, block: suspend (CarPickerUiState) -> CarPickerUiState) {
    // Cancelling first stops a slower earlier request from finishing later and overwriting this
    // one's results.
    job?.cancel()
    job =
      viewModelScope.launch {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        // The block receives the state after isLoading is set, and its result replaces the whole
        // state, so it must build from that snapshot with copy.
        runCatching { block(_uiState.value) }
          .onSuccess { state -> _uiState.value = state.copy(isLoading = false) }
          .onFailure { e ->
            // 被新请求取消时不写回状态。
            if (e is CancellationException) throw e
            // The exception's own message takes priority over the fixed onFail text.
            _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: onFail) }
          }
      }
  }
}
