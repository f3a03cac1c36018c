/*
 * Models each state the home screen can show, from first loading through the login, error and
 * no-car cases to a loaded car. Success carries the chosen car with its fuel, cost, forecast and
 * record data. Its isRefreshing flag lets a background reload keep old data on screen, and NoCar
 * carries the same flag.
 */
package cn.belvatia.gallon.ui.home

import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.ExpenseSummary
import cn.belvatia.gallon.data.model.FuelRange
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.OilwearData
import cn.belvatia.gallon.data.model.RefuelForecast

/** 首页页面状态 */
sealed interface HomeUiState {
    data object Loading : HomeUiState
    data object NotLoggedIn : HomeUiState
    /**
     * Shown only when no earlier Success exists; otherwise a failure becomes that Success with a
     * warning.
     */
    data class Error(val message: String) : HomeUiState
    data class NoCar(val isRefreshing: Boolean = false) : HomeUiState
    data class Success(
        val car: CarItem,
        val cars: List<CarItem>,
        val fuelInfo: OilwearData,
        val costSummary: ExpenseSummary = ExpenseSummary(),
        /** 补给预测，可为 null */
        val forecast: RefuelForecast? = null,
        /** 最近的加油记录 */
        val recentFuelRecords: List<FuelRecord> = emptyList(),
        val range: FuelRange,
        /** 是否正在后台刷新 */
        val isRefreshing: Boolean = false,
        /** 提示信息，可为 null */
        val warning: String? = null,
        /** 加油记录总条目数 */
        val recordCount: Int? = null,
    ) : HomeUiState
}
